package oracle.sysman.oii.oiix;

import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;

/**
 * Stand-in for the installer's vector helpers.
 */
public class OiixVectorOps
{
  /**
   * returns the index of the first input element named name, else -1
   */
  static public int vectIndexOf(Vector inputs, String name)
  {
    for (int i = 0; i < inputs.size(); i++)
      if (((OiilActionInputElement) inputs.elementAt(i)).getName().equals(name))
        return i;
    return -1;
  }
}
