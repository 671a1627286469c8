package apache;

/**
 * One configuration file: its value is the file's path, its children the file's top-level lines.
 */
public class FileLevelContainer extends ContainerDirective
{
  private final String path;

  FileLevelContainer(String path)
  {
    super("File", new ParameterList());
    this.path = path;
  }

  public String getValue()
  {
    return path;
  }

  /**
   * returns the text of the file
   */
  public String toStringWithIndent(boolean indent, boolean withChildren)
  {
    return childrenText(indent, "");
  }
}
