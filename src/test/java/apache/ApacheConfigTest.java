/*
 * Reads small configuration trees from a temporary folder to check include resolution, the order
 * of files, which files a commit writes, and the parser's error messages.
 */
package apache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parser's rules and the writer.
 */
public class ApacheConfigTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String write(String name, String text) throws Exception
  {
    Path p = tmp.getRoot().toPath().resolve(name);
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes());
    return p.toString();
  }

  static private String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(Path.of(path)));
  }

  @Test
  public void includesFollowServerRootAndQuotesAndOnlyChangedFilesAreWrittenWithTheirComments() throws Exception
  {
    // The ServerRoot value is quoted and preceded by extra spaces; since main lives in conf/, the
    // Include finds extra/a.conf only if it resolves against ServerRoot.
    String mainText = "ServerRoot   \"" + tmp.getRoot() + "\"\n# main\nInclude \"extra/a.conf\"\n";
    String main = write("conf/httpd.conf", mainText);
    String a = write("extra/a.conf", "# kept\n\n<Location /a>\n\tSetHandler pls_handler\n</Location>\nInclude extra/b.conf\n");
    String b = write("extra/b.conf", "<Location /b>\n</Location>\n");
    ApacheConfig config = new ApacheConfig(main);
    config.read();
    DirectiveIterator files = config.getFileLevelContainers();
    assertEquals(main, files.next().getValue());
    FileLevelContainer aFile = (FileLevelContainer) files.next();
    assertEquals(a, aFile.getValue());
    assertEquals(b, files.next().getValue());
    // Index 2 skips the comment and the blank line that a.conf keeps as directives at 0 and 1.
    ContainerDirective location = (ContainerDirective) aFile.children.elementAt(2);
    location.add(DirectiveFactory.create("PlsqlDefaultPage", "htmldb"));
    // With includes 0 only the main file is considered, and it is unchanged, so a.conf keeps its
    // tab.
    config.commitChanges(0, 0);
    assertEquals("# kept\n\n<Location /a>\n\tSetHandler pls_handler\n</Location>\nInclude extra/b.conf\n", read(a));
    config.commitChanges(0, 1);
    assertEquals("# kept\n\n<Location /a>\n  SetHandler pls_handler\n  PlsqlDefaultPage htmldb\n</Location>\n"
                 + "Include extra/b.conf\n", read(a));
    // Rewriting main would collapse the spaces after ServerRoot to one, so this equality shows
    // that main was skipped as unchanged.
    assertEquals(mainText, read(main));
  }

  @Test
  public void aBlockLeftOpenOrClosedByTheWrongTagNamesFileAndLine() throws Exception
  {
    String open = write("open.conf", "# x\n<Location /a>\n<Location /b>\n</Location>\n");
    assertEquals(open + ":2: <Location /a> is never closed",
                 assertThrows(ParserException.class, () -> new ApacheConfig(open).read()).getMessage());
    String wrong = write("wrong.conf", "<Location /a>\n</VirtualHost>\n");
    assertEquals(wrong + ":2: </VirtualHost> closes no open <VirtualHost> block",
                 assertThrows(ParserException.class, () -> new ApacheConfig(wrong).read()).getMessage());
  }
}
