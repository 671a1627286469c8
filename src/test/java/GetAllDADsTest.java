/*
 * Calls GetAllDADs.performQuery as the installer would, with a Vector holding one orahome_path
 * input set to the temporary folder, and checks the flat result array and the failure message.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQueryException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query as the installer calls it, with the home folder as input orahome_path.
 */
public class GetAllDADsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Vector inputs()
  {
    Vector inputs = new Vector();
    inputs.add(new OiilActionInputElement("orahome_path", tmp.getRoot().getPath()));
    return inputs;
  }

  @Test
  public void reportsNameHostPortAndServiceOfEachHtmldbDad() throws Exception
  {
    // The query must find httpd.conf under Apache/Apache/conf inside the home folder.
    File conf = tmp.newFolder("Apache", "Apache", "conf");
    Files.write(new File(conf, "httpd.conf").toPath(), "Include dads.conf\n".getBytes());
    String dad = "<Location /pls/%s>\nSetHandler pls_handler\nPlsqlDatabaseUsername HTMLDB_PUBLIC_USER\n"
        + "PlsqlDefaultPage htmldb\nPlsqlDatabaseConnectString %s\n</Location>\n";
    // The second connect string has no ServiceNameFormat part and is kept whole.
    String dads = String.format(dad, "htmldb", "dbhost:1521:orcl ServiceNameFormat")
        + "<Location /pls/plain>\nSetHandler pls_handler\n</Location>\n" + String.format(dad, "sales", "sh:1522:sales");
    Files.write(new File(conf, "dads.conf").toPath(), dads.getBytes());
    // Each Location with the HTMLDB public user and the htmldb default page adds four entries: its
    // name after /pls/, then the host, port and service from its connect string; the plain
    // Location has neither line and adds nothing.
    assertArrayEquals(new String[] {"htmldb", "dbhost", "1521", "orcl", "sales", "sh", "1522", "sales"},
                      (String[]) new GetAllDADs().performQuery(inputs()));
  }

  @Test
  public void aConfigurationThatCannotBeReadIsAQueryException()
  {
    // No configuration is written in this test, so httpd.conf cannot be read; the ParserException
    // message has to reach the exception's detail, which the message joins after the description.
    OiilQueryException e = assertThrows(OiilQueryException.class, () -> new GetAllDADs().performQuery(inputs()));
    assertTrue(e.getMessage(), e.getMessage().startsWith("The Apache configuration could not be parsed."));
    assertTrue(e.getMessage(), e.getMessage().contains("httpd.conf: cannot be read"));
  }
}
