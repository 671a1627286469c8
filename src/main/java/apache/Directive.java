package apache;

import java.util.stream.Collectors;

/**
 * One line of a configuration file: a name and its parameters. A comment or a blank line is kept
 * as a directive whose name is the whole line, with no parameters.
 */
public class Directive
{
  private final String name;
  private ParameterList params;
  ContainerDirective parent;

  Directive(String name, ParameterList params)
  {
    this.name = name;
    this.params = params;
  }

  public String getName()
  {
    return name;
  }

  /**
   * returns the parameters joined by one space, "" if there are none
   */
  public String getValue()
  {
    return params.stream().map(Parameter::toString).collect(Collectors.joining(" "));
  }

  public Parameter getParameter(int i)
  {
    return params.get(i);
  }

  public void setParameter(int i, Parameter p)
  {
    params.set(i, p);
  }

  public void setParameterList(ParameterList params)
  {
    this.params = params;
  }

  public ContainerDirective getParent()
  {
    return parent;
  }

  /**
   * returns the children; a plain directive has none
   */
  public DirectiveIterator getChildren()
  {
    return new DirectiveIterator(new DirectiveList());
  }

  /**
   * returns the directive as a file holds it; a plain directive is its one line whatever the flags
   */
  public String toStringWithIndent(boolean indent, boolean withChildren)
  {
    return params.isEmpty() ? name : name + " " + getValue();
  }
}
