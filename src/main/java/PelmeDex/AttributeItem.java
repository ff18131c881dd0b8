package PelmeDex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Maps each attribute name to a Vector of string values. A name may carry a "ns:" namespace prefix
 * and a 1-based "#n" value index.
 */
public class AttributeItem
{

  private HashMap attributes= new HashMap();
  private Vector namespaces= null;
  private boolean caseSensitive= false;

  public AttributeItem(boolean caseSensitive)
  {
    this.caseSensitive= caseSensitive;
  }


  /**
   * Static convenience method for copying an item.
   * If the item is null a null will be returned.
   */
  public static AttributeItem copyItem(AttributeItem src)
    throws HBaseException
  {
    // handle the easy case first.
    if (src == null) return null;

    AttributeItem dest= new AttributeItem(src.isCaseSensitive());

    Enumeration keys= HashMaps.keys(src.attributes);

    while (keys.hasMoreElements())
    {
      String name= (String)keys.nextElement();

      Vector srcValues= (Vector)src.attributes.get(name);
      // The value list is copied so the two items never share a Vector. The strings in it are
      // shared.
      dest.putValues(name, new Vector(srcValues));
    }

    return dest;
  }


  // Merge the specified item into this item.
  public void mergeItem(AttributeItem src)
    throws HBaseException
  {
    // handle the easy case first.
    if (src == null) return;

    Enumeration keys= HashMaps.keys(src.attributes);

    while (keys.hasMoreElements())
    {
      String key= (String)keys.nextElement();

      Vector srcValues= (Vector)src.attributes.get(key);
      Vector values= new Vector(srcValues);

      if (src.isCaseSensitive() == this.isCaseSensitive())
      {
        putValues(key, values);
      }
      else
      {
        // If the caseSensitive settings don't match, each value is stored
        // under a numbered name (name#1, name#2, ...).
        for (int j= 0; j < values.size(); j++)
        {
          // Numbered names are parsed again under this item's case rule. Quiet mode skips any name
          // that fails to parse instead of throwing.
          this.setAttribute(key + "#" + (j + 1),
            (String)values.elementAt(j), true);
        }
      }
    }
  }


  public boolean isCaseSensitive ()
  {
    return this.caseSensitive;
  }


  public void setCaseSensitive (boolean cs)
    throws HBaseException
  {
    // Keys already stored under case-sensitive names are not parsed again, so the switch is
    // allowed only while the item is empty.
    if (!cs && this.attributes.size() > 0)
    {
      throw new HBaseException("RSBItem",
        "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
    }
    this.caseSensitive= cs;
  }


  /**
   * Returns the live map, so changes made through it change this item.
   */
  public HashMap getAttributes ()
  {
    return this.attributes;
  }


  public void setAttributes(HashMap attrs)
  {
    this.attributes= attrs;
  }


  public Vector getNamespaces ()
  {
    // Created lazily so callers never get null. The field itself can stay null, which getValues
    // checks.
    if (namespaces == null) {
      namespaces= new Vector();
    }

    return namespaces;
  }


  public void setNamespaces(Vector namespaceList)
  {
    this.namespaces= namespaceList;
  }


  // Collect names that match the specified attribute group name.
  // If wild cards are used then there could be more than 1 match.
  public void collectMatches(ParsedName parsedName,
    HashMap matches, boolean success)
  {
    // Walk through all the attributes in this item and find matches.
    Enumeration allAttributes= HashMaps.keys(this.attributes);

    while (allAttributes.hasMoreElements())
    {
      boolean namespaceMatches= false;
      boolean nameMatches= false;

      String nsName= "";
      String name= "";

      String keyName= (String)allAttributes.nextElement();
      // extract the namespace and name from the key name.
      int idx= keyName.indexOf(':');

      // A ':' that comes after an '@' does not separate a namespace. "ns:a" splits into "ns" and
      // "a", but "x@y:z" has no namespace.
      if (idx != -1)
      {
        int idx2= keyName.indexOf('@');
        if (idx2 >= 0 && idx > idx2) idx= -1;
      }

      if (idx == -1)
      {
        name= keyName;
      }
      else
      {
        nsName= keyName.substring(0,idx);
        name= keyName.substring(idx+1);
      }

      if (parsedName.namespace != null)
      { // namespace must match
        if (Wildcards.matches(nsName, parsedName.namespace))
          namespaceMatches= true;
      }
      else
      { // default namespace must match
        if (nsName.equals("")) namespaceMatches= true;

        // since a namespace name of '*' is allowed, if one is present it will also match.
        if (ServerSoftwareCheck.supportsFeature(5) &&
          parsedName.name.equals("*")) namespaceMatches= true;
      }

      if (parsedName.name != null)
      {
        if (parsedName.isPattern)
        {
          // name must match wildcard
          if (Wildcards.matches(name, parsedName.name))
            nameMatches= true;
        }
        else
        {
          // name must match exactly
          if (parsedName.name.equals(name))
            nameMatches= true;
        }
      }

      if (namespaceMatches && nameMatches)
      {
        // Found a match.
        Vector values= (Vector)this.attributes.get(keyName);
        // A plain name, or one with an explicit index, adds one key. An indexed name without a
        // number adds a key per value, so 3 values give key#1, key#2 and key#3.
        if (!parsedName.isIndexed || parsedName.index != -1)
        {
          // single instance name or a single value
          matches.put(keyName,"");
        }
        else
        {
          // all values.
          for (int i= 0; i < values.size(); i++)
          {
            matches.put(keyName + "#" + (i+1),"");
          }
        }
      }
    }
  }


  /**
   * This returns all the values set for an attribute.
   * If the attribute is not found an attempt is made to find the name using any default namespaces.
   */
  public Vector getValues (String name)
  {
    Vector values= (Vector)attributes.get(name);
    // The fallback applies only to names without a ':'. Namespaces are tried in list order and the
    // first hit wins.
    if (values == null &&
        namespaces != null &&
        name.indexOf(':') == -1)
    {
      for (int i= 0; i < namespaces.size(); i++)
      {
        String ns= (String)namespaces.elementAt(i);

        values= (Vector)attributes.get(ns + ":" + name);
        if (values != null) return values;
      }
    }
    return values;
  }


  /**
   * This method returns a single value for attribute of the form attrname#idx, where idx can be 0 or greater.
   */
  public Object getValue (String keyName, int attrValIdx)
    throws HBaseException
  {
    Object objectVal= null;

    Vector values = getValues(keyName);
    if (values == null) return null;

    // attrValIdx is 0-based, and a negative value means none was given. That is only allowed when
    // the attribute holds at most one value.
    if (values.size() > 1 && attrValIdx < 0)
    {
      String msg= "More than one value is available for the attribute '" + keyName +
      "'. Please be explicit by using a name of the form attrname#1.";
      throw new HBaseException("rsb:item", msg);
    }

    if (attrValIdx < 0) attrValIdx= 0;

    if (attrValIdx >= values.size())
      objectVal= null; // value not found
    else
    {
      objectVal= values.get(attrValIdx);
    }

    return objectVal;
  }


  // If quiet is true then errors are reported by returning false instead of throwing.
  // If value is null the indexed value (or the whole attribute) is removed.
  public boolean setAttribute (
    String name,
    String value,
    boolean quiet
  ) throws HBaseException
  {
    // check to see if the name is valid.
    ParsedName parsedName = HashMaps.parseName(name, caseSensitive);

    if (parsedName == null)
    {
      if (quiet == true) return false; // fail quietly
      String msg= "Invalid attribute name: '" + name + "'.";
      throw new HBaseException("rsb:item", msg);
    }

    if (parsedName.isPattern)
    {
      if (quiet == true) return false; // fail quietly
      String msg= "Attribute '" + name + "' is a meta attribute used to find " +
      "the number of values available. It cannot be set.";
      throw new HBaseException("rsb:item", msg);
    }

    String trimName= parsedName.baseName;

    if (parsedName.isIndexed)
    {
      Vector values = (Vector)this.attributes.get(trimName);
      if (values == null)
      {
        // Removing from a missing attribute returns false without throwing, even when quiet is
        // false.
        if (value == null) return false;
        values= new Vector();
      }

      if (value != null)
      {
        // insert value
        if (parsedName.index == -1)
          values.add(value);
        else
        {
          // Caps the explicit index at 32768 values.
          if (parsedName.index > 32768)
          {
            if (quiet == true) return false; // fail quietly
            String msg= "An attribute cannot hold more than 32768 values.";
            throw new HBaseException("rsb:item", msg);
          }

          // use the value location that was parsed if it is valid.
          for (int i= values.size(); i < parsedName.index; i++)
          {
            values.insertElementAt("", values.size());
          }
          values.setElementAt(value, parsedName.index -1);
        }
        // Needed because the Vector may be new and not yet in the map.
        this.attributes.put(trimName, values);
      }
      else
      {
        // A value is removed only when the index is between 1 and the list size. Later values
        // shift down, so removing #2 of 4 makes the old #3 the new #2. A list left empty drops the
        // attribute.
        if (values.size() >= parsedName.index &&
            parsedName.index > 0)
        {
          // require length and index, or it does not make sense.
          values.removeElementAt(parsedName.index -1);
          if (values.size() == 0)
          {
            // All values were removed.
            attributes.remove(trimName);
          }
        }
      }
    }
    else
    {
      // A plain name replaces all existing values with one value, or removes the attribute when
      // value is null.
      setSingleValue(trimName, value);
    }
    return true;
  }


  public void setSingleValue(String attrName, String stringValue)
  {
    if (stringValue != null)
    { // It is a single value attribute, so insert value into the vector.
      Vector values= new Vector();
      values.insertElementAt(stringValue, 0);
      attributes.put(attrName, values);
    }
    else
      attributes.remove(attrName);
  }


  public void putValues(String attrName, Vector values)
  {
    if (values != null)
      attributes.put(attrName, values);
    else
      attributes.remove(attrName);
  }


  public void addValue(String name, String value)
    throws HBaseException
  {
    // A null value is ignored without error.
    if (value == null) return;

    // check to see if the name is valid.
    ParsedName parsedName= HashMaps.parseName(name, caseSensitive);

    if (parsedName == null)
    {
      String msg= "Invalid attribute name: '" + name + "'.";
      throw new HBaseException("rsb:item", msg);
    }

    // addValue always appends, so indexed names are rejected rather than treated as positions.
    if (parsedName.isPattern || parsedName.isIndexed)
    { // meta attribute
      String msg= "Attribute '" + name + "' is a meta attribute used to find " +
        "the number of values available. It cannot be set.";
      throw new HBaseException("rsb:item", msg);
    }

    String attrName= parsedName.baseName;

    Vector values= (Vector)attributes.get(attrName);
    if (values == null)
      values= new Vector();

    values.add(value);
    attributes.put(attrName, values);
  }


  // If names is null then all attributes will be removed.
  public void removeAttributes(Vector names)
    throws HBaseException
  {
    // Resetting keeps the ordered setting, so an ordered item stays ordered.
    if (names == null)
      attributes= ordered ? new LinkedHashMap() : new HashMap();
    else
    {
      for (int i= 0; i < names.size(); i++)
      {
        attributes.remove(names.elementAt(i));
      }
    }
  }


  @Override
  public String toString()
  {
    StringBuffer strItem = new StringBuffer();
    Enumeration allAttributes = HashMaps.keys(this.attributes);

    while (allAttributes.hasMoreElements())
    {
      String key = (String) allAttributes.nextElement();
      strItem.append(key).append("=");

      Vector values = getValues(key);

      for (int i = 0; i < values.size(); i++) {
        strItem.append((String) values.get(i));

        if (i != values.size() - 1) {
          strItem.append(", ");
        }
      }

      // Every attribute, including the last, ends with " \r\n".
      strItem.append(" \r\n");
    }

    return strItem.toString();
  }


  private boolean ordered= false;
  private ArrayList childItems= new ArrayList();

  public AttributeItem()
  {
    this(false);
  }


  // The values of a parsed name; readAll also searches the default namespaces.
  private Vector lookup(ParsedName parsedName, boolean readAll)
  {
    if (parsedName == null) return null;
    return readAll ? getValues(parsedName.baseName) : (Vector)attributes.get(parsedName.baseName);
  }


  public String getValue(String name, boolean readAll)
  {
    return getValue(name, readAll, -1);
  }


  // index is 1-based; -1 takes the n of name#n, else the first value.
  public String getValue(String name, boolean readAll, int index)
  {
    ParsedName parsedName= HashMaps.parseName(name, caseSensitive);
    Vector values= lookup(parsedName, readAll);
    if (values == null) return null;
    // parsedName is non-null here because lookup returned a list. For "a#2" with index -1 the
    // second value is returned. Without #n the first value is returned.
    if (index < 0) index= parsedName.index > 0 ? parsedName.index : 1;
    return index > values.size() ? null : (String)values.elementAt(index - 1);
  }


  public int getValueCount(String name, boolean readAll)
  {
    Vector values= lookup(HashMaps.parseName(name, caseSensitive), readAll);
    return values == null ? 0 : values.size();
  }


  // The names in the namespace kind, or all of them; without readAll only those with no namespace.
  public Vector getNames(String kind, boolean readAll)
  {
    Vector names= new Vector();
    Enumeration keys= HashMaps.keys(this.attributes);
    while (keys.hasMoreElements())
    {
      String key= (String)keys.nextElement();
      // With a kind, only the exact prefix matches: "ns" matches "ns:a" but not "nsx:a".
      if (kind != null ? key.startsWith(kind + ":") : (readAll || key.indexOf(':') == -1))
        names.add(key);
    }
    return names;
  }


  // "*" removes every attribute, name#n one value, any other name the attribute.
  public void removeValue(String name)
    throws HBaseException
  {
    if (name.equals("*")) removeAttributes(null);
    else setAttribute(name, null, false);
  }


  public boolean isOrdered()
  {
    return this.ordered;
  }


  // An ordered item keeps its names in the order they were first set.
  public void setOrdered(boolean ordered)
  {
    // Whatever order the keys iterate in now becomes the fixed order. Turning ordering off keeps
    // the LinkedHashMap.
    if (ordered && !this.ordered) this.attributes= new LinkedHashMap(this.attributes);
    this.ordered= ordered;
  }


  // The names in their order.
  public Vector getValueList()
  {
    return new Vector(this.attributes.keySet());
  }


  // Puts the listed names first, in the order given.
  public void setValueList(Vector names)
  {
    // Listed names the item lacks are skipped. putAll then appends the remaining names, and names
    // already placed keep their position. The map stays a LinkedHashMap even when the item is not
    // ordered.
    LinkedHashMap sorted= new LinkedHashMap();
    for (int i= 0; i < names.size(); i++)
    {
      Object values= this.attributes.get(names.elementAt(i));
      if (values != null) sorted.put(names.elementAt(i), values);
    }
    sorted.putAll(this.attributes);
    this.attributes= sorted;
  }


  // The first value of the name at the position index.
  public String getValueAt(int index)
  {
    Vector names= getValueList();
    if (index < 0 || index >= names.size()) return null;
    Vector values= (Vector)this.attributes.get(names.elementAt(index));
    // The position counts names, not values.
    return values.isEmpty() ? null : (String)values.elementAt(0);
  }


  public ArrayList getChildItems()
  {
    return this.childItems;
  }


  // The item with its names in normal (case-insensitive) form; a new item when copy is set.
  public static AttributeItem normalize(AttributeItem item, boolean copy)
    throws HBaseException
  {
    // An item that is already case-insensitive is returned as is unless copy is set. A
    // case-sensitive source goes through mergeItem, so its values end up under numbered names
    // (name#1, name#2, ...).
    if (!copy && !item.isCaseSensitive()) return item;
    AttributeItem normal= new AttributeItem(false);
    normal.mergeItem(item);
    return normal;
  }


  private HashMap namespaceUris= new HashMap();

  // The namespace URIs of the item's prefixes (prefix -> URI).
  public HashMap getNamespaceUris()
  {
    return this.namespaceUris;
  }


  public String getNamespace(String prefix)
  {
    return (String)this.namespaceUris.get(prefix);
  }

}
