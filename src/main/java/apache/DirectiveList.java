package apache;

import java.util.Vector;

/**
 * A list of directives, such as the children of a container or a search result.
 */
public class DirectiveList extends Vector<Directive>
{
}
