package apache;

/**
 * A configuration file that can't be read or parsed; the message names the file and the line.
 */
public class ParserException extends Exception
{
  public ParserException(String message)
  {
    super(message);
  }
}
