package oracle.sysman.oii.oiil;

import java.util.Vector;

/**
 * Stand-in for the installer's query interface, which the installer calls on a loaded query.
 */
public interface OiilQuery
{
  public Object performQuery(Vector inputs) throws OiilQueryException;
}
