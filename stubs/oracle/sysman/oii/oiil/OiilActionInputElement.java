package oracle.sysman.oii.oiil;

/**
 * Stand-in for the installer's named input to a query.
 */
public class OiilActionInputElement
{
  private final String name;
  private final Object value;

  public OiilActionInputElement(String name, Object value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public Object getObject()
  {
    return value;
  }
}
