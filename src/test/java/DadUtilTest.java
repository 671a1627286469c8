/*
 * Runs DadUtil.main on a temporary httpd.conf that includes marvel.conf, then checks what it
 * prints and which files it leaves behind; a second test calls the DAD helpers directly on a
 * freshly read tree. The main file holds one Location nested in a VirtualHost, and the included
 * file holds two top-level ones, so both nesting and includes are exercised.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apache.ApacheConfig;
import apache.FileLevelContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DAD jobs of DadUtil, through main and through the helpers main joins.
 */
public class DadUtilTest
{
  /**
   * Both texts are indented the way the writer indents (two spaces per level), so a file that is
   * not edited serializes to exactly its text and is skipped when changes are written.
   */
  static private final String httpdText = "# main\nInclude marvel.conf\n<VirtualHost *:80>\n"
      + "  <Location /pls/other>\n    SetHandler pls_handler\n  </Location>\n</VirtualHost>\n";
  static private final String marvelText = "# dads\n<Location /pls/htmldb>\n  SetHandler pls_handler\n"
      + "  PlsqlDatabaseUsername HTMLDB_PUBLIC_USER\n  PlsqlDefaultPage htmldb\n</Location>\n"
      + "<Location /pls/dad_two>\n  SetHandler pls_handler\n</Location>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Puts the file in the per-test folder; httpd.conf has no ServerRoot, so its Include marvel.conf
   * resolves against this same folder.
   */
  private File write(String name, String text) throws Exception
  {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  static private String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(new File(path).toPath()));
  }

  @Test
  public void mainListsRemovesAndAddsADadAndCommitsTheIncludedFile() throws Exception
  {
    String httpd = write("httpd.conf", httpdText).getPath();
    String marvel = write("marvel.conf", marvelText).getPath();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // main prints to System.out, so its output is captured here, and the finally block restores
    // the stream even if main throws.
    System.setOut(new PrintStream(printed));
    try
    {
      DadUtil.main(new String[] {httpd});
    }
    finally
    {
      System.setOut(out);
    }
    String s = printed.toString();
    assertTrue(s, s.contains("In file " + httpd + " : <Location /pls/other>"));
    assertTrue(s, s.contains("In file " + marvel + " : <Location /pls/htmldb>"));
    // the rename to pls/dad_three was cancelled, so the DAD is still found under its old URL
    assertTrue(s, s.contains("Dad /pls/dad_two was removed"));
    assertTrue(s, s.contains("Second try: Dad /pls/dad_two was not removed"));
    String text = read(marvel);
    assertTrue(text, text.startsWith("# dads\n<Location /pls/htmldb>\n"));
    assertTrue(text, text.contains("  PlsqlDatabasePassword PASSWORD_PLACEHOLDER\n"));
    // The dad_two block may occur at most once; both indexes are -1 if it is gone.
    assertEquals(text.indexOf("<Location /pls/dad_two>"), text.lastIndexOf("<Location /pls/dad_two>"));
    assertEquals(marvelText, read(marvel + ".bak"));
    assertEquals(text, read(marvel + ".tmp"));
    // httpd.conf was not edited, so its text still equals the one stored at read time, it is
    // skipped on write, and no .bak is made for it.
    assertEquals(httpdText, read(httpd));
    assertFalse(new File(httpd + ".bak").exists());
  }

  @Test
  public void findRenameAndRemoveReachNestedAndIncludedDads() throws Exception
  {
    write("marvel.conf", marvelText);
    FileLevelContainer root = new ApacheConfig(write("httpd.conf", httpdText).getPath()).read();
    // The Location inside the VirtualHost has that block as its parent, whose value is its one
    // parameter, *:80.
    assertEquals("*:80", DadUtil.getDadByURL(root, "/pls/other").getParent().getValue());
    DadUtil.replaceDadURL(root, "/pls/htmldb", "/pls/renamed");
    assertNull(DadUtil.getDadByURL(root, "/pls/htmldb"));
    assertTrue(DadUtil.isHtmldbDad(DadUtil.getDadByURL(root, "/pls/renamed")));
    assertTrue(DadUtil.removeDadNoCommit(root, "/pls/other"));
    assertFalse(DadUtil.dadExists(root, "/pls/other"));
    assertTrue(DadUtil.isHtmldbDad(DadUtil.createDefaultDad("/pls/new", (Properties) null)));
  }
}
