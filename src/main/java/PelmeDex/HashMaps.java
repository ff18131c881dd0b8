package PelmeDex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Helpers for the attribute maps of items.
 */
class HashMaps
{
  public static Enumeration keys(HashMap map)
  {
    return Collections.enumeration(map.keySet());
  }


  /**
   * Parses [namespace:]name[#index]; a case-insensitive name is lower-cased.
   * Returns null when the name is not valid.
   */
  public static ParsedName parseName(String name, boolean caseSensitive)
  {
    if (name == null) return null;
    if (!caseSensitive) name= name.toLowerCase();

    ParsedName parsed= new ParsedName();
    int hash= name.indexOf('#');
    if (hash != -1)
    {
      parsed.isIndexed= true;
      if (hash < name.length() - 1)
      {
        try {
          parsed.index= Integer.parseInt(name.substring(hash + 1));
        } catch (NumberFormatException e) {
          return null;
        }
        if (parsed.index < 1) return null;
      }
      name= name.substring(0, hash);
    }
    if (name.length() == 0) return null;

    parsed.baseName= name;
    int colon= name.indexOf(':');
    int at= name.indexOf('@');
    if (colon != -1 && (at == -1 || colon < at))
    {
      parsed.namespace= name.substring(0, colon);
      parsed.name= name.substring(colon + 1);
    }
    else
      parsed.name= name;
    parsed.isPattern= name.indexOf('*') != -1 || name.indexOf('?') != -1;
    return parsed;
  }
}
