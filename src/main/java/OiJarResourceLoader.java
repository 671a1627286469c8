import java.util.ResourceBundle;

/**
 * Gives the texts of the installer queries from their bundle in the resources.
 */
public class OiJarResourceLoader
{
  static public String getString(String key)
  {
    return ResourceBundle.getBundle("OiJarResources").getString(key);
  }
}
