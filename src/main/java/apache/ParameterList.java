package apache;

import java.util.ArrayList;

/**
 * The parameters of a directive, in the order the file writes them.
 */
public class ParameterList extends ArrayList<Parameter>
{
}
