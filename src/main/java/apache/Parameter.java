package apache;

/**
 * One parameter of a directive, as the file writes it (a quoted one keeps its quotes).
 */
public class Parameter
{
  private final String value;

  public Parameter(String value)
  {
    this.value = value;
  }

  public String toString()
  {
    return value;
  }
}
