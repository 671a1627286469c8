package oracle.sysman.oii.oiil;

/**
 * Stand-in for the installer's query failure: its message keeps the description and the detail.
 */
public class OiilQueryException extends Exception
{
  public OiilQueryException(String description, String detail)
  {
    super(description + " " + detail);
  }
}
