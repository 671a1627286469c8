package apache;

/**
 * A block <Name params> ... </Name> and the directives in it.
 */
public class ContainerDirective extends Directive
{
  final DirectiveList children = new DirectiveList();

  ContainerDirective(String name, ParameterList params)
  {
    super(name, params);
  }

  public void add(Directive d)
  {
    children.add(d);
    d.parent = this;
  }

  public void add(DirectiveList dList)
  {
    for (Directive d : dList)
      add(d);
  }

  public void remove(Directive d)
  {
    children.remove(d);
  }

  public DirectiveIterator getChildren()
  {
    return new DirectiveIterator(children);
  }

  /**
   * returns the opening line and, with withChildren, the children (one step deeper when indent)
   * and the closing tag
   */
  public String toStringWithIndent(boolean indent, boolean withChildren)
  {
    String open = "<" + super.toStringWithIndent(indent, false) + ">";
    if (!withChildren)
      return open;
    return open + "\n" + childrenText(indent, indent ? "  " : "") + "</" + getName() + ">";
  }

  /**
   * returns the children, each line prefixed by step and ended by a line break
   */
  String childrenText(boolean indent, String step)
  {
    StringBuilder sb = new StringBuilder();
    for (Directive d : children)
      sb.append(d.toStringWithIndent(indent, true).replaceAll("(?m)^(?=.)", step)).append('\n');
    return sb.toString();
  }
}
