package apache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the directives that a program adds to a configuration.
 */
public class DirectiveFactory
{
  static private final Pattern word = Pattern.compile("\"[^\"]*\"|\\S+");

  static public Directive create(String name, String value)
  {
    return new Directive(name, parameters(value));
  }

  static public ContainerDirective createContainerDirective(String name, ParameterList params)
  {
    return new ContainerDirective(name, params);
  }

  /**
   * returns an Include of path with a new, empty file for that path
   */
  static public IncludeDirective createIncludeDirective(String path)
  {
    return new IncludeDirective("Include", parameters(path), new FileLevelContainer(path));
  }

  /**
   * splits value on white space into parameters; a double-quoted string stays one parameter
   */
  static ParameterList parameters(String value)
  {
    ParameterList ps = new ParameterList();
    Matcher m = word.matcher(value);
    while (m.find())
      ps.add(new Parameter(m.group()));
    return ps;
  }
}
