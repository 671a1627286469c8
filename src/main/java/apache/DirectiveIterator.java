package apache;

/**
 * Walks a DirectiveList from its first directive to its last.
 */
public class DirectiveIterator
{
  private final DirectiveList list;
  private int next = 0;

  public DirectiveIterator(DirectiveList list)
  {
    this.list = list;
  }

  public boolean hasNext()
  {
    return next < list.size();
  }

  public Directive next()
  {
    return list.elementAt(next++);
  }
}
