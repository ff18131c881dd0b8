package PelmeDex;

/**
 * An attribute name of an item taken apart: [namespace:]name[#index].
 */
public class ParsedName
{
  public String namespace= null;
  public String name= null;
  public boolean isPattern= false;
  public boolean isIndexed= false;
  // 1-based; -1 when the name has no index (name# appends a value)
  public int index= -1;
  // the name without its index: the key of the attribute
  public String baseName= null;
}
