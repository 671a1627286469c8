package apache;

/**
 * An Include line; its one child is the included file's FileLevelContainer.
 */
public class IncludeDirective extends ContainerDirective
{
  IncludeDirective(String name, ParameterList params, FileLevelContainer included)
  {
    super(name, params);
    add(included);
  }

  public FileLevelContainer getIncludedConfig()
  {
    return (FileLevelContainer) children.elementAt(0);
  }

  /**
   * returns the Include line alone: the included file is written to its own file
   */
  public String toStringWithIndent(boolean indent, boolean withChildren)
  {
    return getName() + " " + getValue();
  }
}
