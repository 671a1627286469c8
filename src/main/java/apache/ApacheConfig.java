package apache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Apache httpd configuration: the main file and every file it includes, read into one
 * directive tree and written back file by file.
 */
public class ApacheConfig
{
  private final String path;
  private FileLevelContainer root;
  private String serverRoot;
  //the text of each file as last read or committed, by path
  private final Map<String, String> texts = new HashMap<>();

  public ApacheConfig(String path)
  {
    this.path = path;
  }

  /**
   * parses the main file and, depth first, each file it includes
   * @return the main file's container
   */
  public FileLevelContainer read() throws ParserException
  {
    root = new FileLevelContainer(path);
    load();
    return root;
  }

  public FileLevelContainer getRootFileLevelContainer()
  {
    return root;
  }

  /**
   * returns the main file's container, then each included file's, from the tree as it is now
   */
  public DirectiveIterator getFileLevelContainers()
  {
    DirectiveList files = new DirectiveList();
    addFiles(root, files);
    return new DirectiveIterator(files);
  }

  /**
   * writes each changed file to <file>.tmp beside it; the files themselves stay
   */
  public void writeChangesToTempFile() throws IOException
  {
    write(".tmp", false, true);
  }

  /**
   * writes each changed file, keeping its old text in <file>.bak when backup is not 0;
   * with includes 0, only the main file is written
   */
  public void commitChanges(int backup, int includes) throws IOException
  {
    write("", backup != 0, includes != 0);
  }

  /**
   * drops every edit since the last read or commit: the tree under the same root is read again
   */
  public void cancelChanges() throws ParserException
  {
    load();
  }

  private void load() throws ParserException
  {
    root.children.clear();
    serverRoot = null;
    parse(root);
    texts.clear();
    DirectiveIterator itr = getFileLevelContainers();
    while (itr.hasNext())
    {
      Directive f = itr.next();
      texts.put(f.getValue(), f.toStringWithIndent(true, true));
    }
  }

  private void addFiles(Directive d, DirectiveList files)
  {
    if (d instanceof FileLevelContainer)
      files.add(d);
    DirectiveIterator itr = d.getChildren();
    while (itr.hasNext())
      addFiles(itr.next(), files);
  }

  /**
   * parses the file of fl into fl, and each file it includes as its Include is reached
   */
  private void parse(FileLevelContainer fl) throws ParserException
  {
    String file = fl.getValue();
    List<String> lines;
    try
    {
      lines = Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1);
    }
    catch (IOException | InvalidPathException e)
    {
      throw new ParserException(file + ": cannot be read: " + e);
    }
    ContainerDirective top = fl;
    //the line of each open block, innermost first
    Deque<Integer> openedAt = new ArrayDeque<>();
    for (int i = 0; i < lines.size(); i++)
    {
      String line = lines.get(i).trim();
      if (line.isEmpty() || line.startsWith("#"))
      {
        top.add(new Directive(line, new ParameterList()));
        continue;
      }
      String body = line.startsWith("<") ? line.replaceFirst("^</?", "").replaceFirst(">$", "") : line;
      ParameterList ps = DirectiveFactory.parameters(body);
      String name = ps.isEmpty() ? "" : ps.remove(0).toString();
      if (line.startsWith("</"))
      {
        if (top == fl || !top.getName().equalsIgnoreCase(name))
          throw new ParserException(file + ":" + (i + 1) + ": " + line + " closes no open <" + name + "> block");
        top = top.getParent();
        openedAt.pop();
      }
      else if (line.startsWith("<"))
      {
        ContainerDirective c = new ContainerDirective(name, ps);
        top.add(c);
        top = c;
        openedAt.push(i + 1);
      }
      else if (name.equalsIgnoreCase("Include"))
      {
        FileLevelContainer included = new FileLevelContainer(resolve(unquote(ps.get(0))));
        top.add(new IncludeDirective(name, ps, included));
        parse(included);
      }
      else
      {
        if (name.equalsIgnoreCase("ServerRoot"))
          serverRoot = unquote(ps.get(0));
        top.add(new Directive(name, ps));
      }
    }
    if (top != fl)
      throw new ParserException(file + ":" + openedAt.peek() + ": " + top.toStringWithIndent(false, false) + " is never closed");
  }

  static private String unquote(Parameter p)
  {
    return p.toString().replace("\"", "");
  }

  /**
   * returns an absolute path as it is, a relative one against ServerRoot if it is set, else
   * against the main file's folder
   */
  private String resolve(String file)
  {
    if (serverRoot != null)
      return Paths.get(serverRoot).resolve(file).toString();
    return Paths.get(path).resolveSibling(file).toString();
  }

  private void write(String suffix, boolean backup, boolean includes) throws IOException
  {
    DirectiveIterator itr = getFileLevelContainers();
    while (itr.hasNext())
    {
      Directive f = itr.next();
      if (f != root && !includes)
        break;
      String text = f.toStringWithIndent(true, true);
      if (text.equals(texts.get(f.getValue())))
        continue;
      Path p = Paths.get(f.getValue());
      if (backup && Files.exists(p))
        Files.copy(p, Paths.get(f.getValue() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
      Files.write(Paths.get(f.getValue() + suffix), text.getBytes(StandardCharsets.ISO_8859_1));
      if (suffix.isEmpty())
        texts.put(f.getValue(), text);
    }
  }
}
