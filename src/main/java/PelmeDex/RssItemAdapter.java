package PelmeDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Exposes a AttributeItem through the RequestContext interface. When a namespace is set, names
 * written without a ':' get the namespace prefix. Writing requires the adapter to be writable.
 */
public class RssItemAdapter implements RequestContext
{
    private String namespace = null;
    private String namespacePrefix = null;

    private AttributeItem item;
    private boolean writable = false;
    private boolean readAll = true;
    private HashMap headers;

    /**
     * @param item the item to read.
     */
    public RssItemAdapter(final AttributeItem item) {
        // Read-only unless made writable; every write then throws ItemReadOnlyException.
        this.item = item;
    }

    /**
     * @param item the item to read.
     * @param writable true, if adapter is writable, false otherwise.
     */
    public RssItemAdapter(final AttributeItem item, final boolean writable) {
        this.item = item;
        this.writable = writable;
    }

    /**
     * @param readAll flag passed to the item when values are read.
     */
    public void setReadAll(final boolean readAll) {
        this.readAll = readAll;
    }

    /**
     * Sets the value for the specified name.
     *
     * @param name the variable name.
     * @param value the new value.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void setValue(String name, final String value) throws HBaseException {
        // The namespace prefix is added only to names without ':'. With namespace "rss", "title"
        // becomes "rss:title".
        if(writable){
            if(this.namespace != null)
                if(name.indexOf(':') == -1)
                    name = namespacePrefix + name;

            item.setAttribute(name, value, false);
        } else
            throw new ItemReadOnlyException();
    }

    /**
     * Sets the values for the specified name.
     *
     * @param name the variable name.
     * @param value the new values.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void setValues(String name, final Vector value) throws HBaseException {
        if(writable){
            if(this.namespace != null &&  name.indexOf(':') == -1)
                name = namespacePrefix + name;

            item.putValues(name, value);
        } else
            throw new ItemReadOnlyException();
    }

    /**
     * Removes the value for the specified name.
     *
     * @param name the variable name.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void removeValue(String name) throws HBaseException {
        if(writable){
            // "*" is never prefixed, so removing all values still works under a namespace.
            if(namespace != null && name.indexOf(':') == -1 && !name.equals("*"))
                name = namespacePrefix + name;

            item.removeValue(name);
        }
        else throw new ItemReadOnlyException();
    }

    /**
     * Copies the values of another adapter into this one.
     *
     * @param context the adapter to copy from.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void copyFrom(final RequestContext context) throws HBaseException {
        ArrayList children = null;

        if (writable) {
            if (context instanceof RssItemAdapter) {
                final AttributeItem item2 = ((RssItemAdapter)context).getItem();
                // Copying between an ordered item and an unordered one is rejected.
                if (item2.isOrdered() ^ this.item.isOrdered()) {
                    throw new HBaseException("rsb:item", "You can only copy from similar items.");
                }

                if (item2.isOrdered()) {
                    // Ordered items take over the other item's attribute map and value list, and
                    // its child items are appended.
                    this.item.setAttributes(item2.getAttributes());
                    this.item.setValueList(item2.getValueList());
                    children = this.item.getChildItems();

                    ArrayList otherChildren = item2.getChildItems();
                    // Appending a list to itself would grow it while it is being iterated and
                    // never end, so a shared child list is skipped.
                    if (children != otherChildren) {
                        for(int j = 0; j < otherChildren.size(); j++) {
                            children.add(otherChildren.get(j));
                        }
                    }
                }
                else {
                    // Unordered items are merged instead of replaced.
                    this.item.mergeItem(item2);
                }
            }
            else {
                throw new HBaseException("rsb:item", "The item specified to copy the values from is not an RSSBus item.");
            }
        }
        else {
            throw new ItemReadOnlyException();
        }
    }

    /**
     * Gets a value for the specified name.
     *
     * @param name the variable name.
     *
     * @return the value for the specified name.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public String getValue(final String name) throws HBaseException {
        return this.item.getValue(name, this.readAll);
    }

    /**
     * Gets a value for the specified name and index.
     *
     * @param name the variable name.
     * @param index the index of the value to get.
     *
     * @return the value at the specified index.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public String getValue(final String name, final int index) throws HBaseException {
        // The adapter index starts at 0 and the item index at 1, so index 0 reads value 1.
        return this.item.getValue(name, this.readAll, index + 1);
    }

    /**
     * Gets a value at specified index.
     *
     * @param index the index of value to return.
     *
     * @return the value at the specified index.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public String getValueAt(final int index) throws HBaseException {
        return this.item.getValueAt(index);
    }

    /**
     * Gets the number of values for the specified name.
     *
     * @param name the variable name.
     *
     * @return the number of variable values.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public int getValueCount(final String name) throws HBaseException {
        return this.item.getValueCount(name, this.readAll);
    }

    public AttributeItem getItem() {
        return this.item;
    }

    public boolean isWritable() {
        return this.writable;
    }

    /**
     * Gets the list of variables.
     *
     * @return list of variables.
     */
    @Override
    public String[] getNames() {
        return getNames(null);
    }

    /**
     * Gets the list of variables for the specified kind.
     *
     * @param kind the kind name.
     *
     * @return list of variables.
     */
    @Override
    public String[] getNames(final String kind) {
        final Vector names = this.item.getNames(kind, this.readAll);
        final String[] values = new String[names.size()];
        for(int i = 0; i < names.size(); ++i) {
            values[i] = (String)names.elementAt(i);
        }

        return values;
    }

    /**
     * Adds a value for the specified name.
     *
     * @param name the variable name.
     * @param value the new value.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void addValue(String name, final String value) throws HBaseException {
        if(writable){
            if(namespace != null)
                if(name.indexOf(':') == -1)
                    name = namespacePrefix + name;

            this.item.addValue(name, value);
        } else
            throw new ItemReadOnlyException();
    }

    /**
     * Sets the value for the specified name at specified index.
     *
     * @param name the variable name.
     * @param value the new value.
     * @param index the index of the value to set.
     *
     * @throws HBaseException if error occurs.
     */
    @Override
    public void setValue(String name, final String value, final int index) throws HBaseException {
        if(writable){
            if(namespace != null)
                if(name.indexOf(':') == -1)
                    name = namespacePrefix + name;

            // Indexed values are stored under name#(index + 1), so "col" at index 0 becomes
            // "col#1". Ordered items set the value and unordered ones add it.
            if (this.item.isOrdered())
                this.item.setAttribute(name + "#" + (index + 1), value, false);
            else
                this.item.addValue(name + "#" + (index + 1), value);
        }
        else throw new ItemReadOnlyException();
    }

    public void setNamespace(final String namespace) {
        // A null namespace is ignored, and any earlier namespace stays in effect.
        if(namespace != null){
            this.namespace = namespace;
            this.namespacePrefix = namespace + ":";
        }
    }

    public void setWritable(final boolean writable) {
        this.writable = writable;
    }

    @Override
    public String toString() {
        // Builds table markup with one row per value, naming repeated values name#1, name#2 and so
        // on. Values are not escaped, and a name that fails to read is skipped.
        String mark = "<table>";
        final String[] keys = this.getNames();
        for(int i = 0; i < keys.length; ++i) {
            try {
                final int count = this.getValueCount(keys[i]);

                for(int j = 0; j < count; ++j) {
                    String key = keys[i];

                    if(count > 1) {
                        key += "#" + (j + 1);
                    }

                    final String value = this.getValue(keys[i], j);
                    mark += "<tr>";
                    mark += "<td>" + key + "</td>";
                    mark += "<td>" + value + "</td>";
                    mark += "</tr>";
                }

            }
            catch(final Exception ex) {
            }
        }

        mark += "</table>";
        return mark;
    }
    
    @Override
    public void setOrdered(boolean ordered) {
        this.item.setOrdered(ordered);
    }
    
    @Override
    public boolean isOrdered()
    {
        return this.item.isOrdered();
    }
    
    @Override
    public HashMap getValueMap() throws HBaseException 
    {
    	return this.item.getAttributes();
    }
    
    @Override
    public void setValueMap(HashMap values) throws HBaseException
    {
    	this.item.setAttributes(values);
    }
    
    @Override
    public Vector getValueList() throws HBaseException 
    {
    	return this.item.getValueList();
    }
    
    @Override
    public void setValueList(Vector values) throws HBaseException
    {
    	this.item.setValueList(values);
    }

    /**
     * Gets the value for the specified name as an integer.
     *
     * @param name the variable name.
     *
     * @throws HBaseException if the value is not an integer.
     */
    public int getIntValue(final String name) throws HBaseException {
        final String value = this.getValue(name);
        try {
            // The value is trimmed first. A missing value or a non-number both end up as the
            // HBaseException below.
            return Integer.parseInt(value.trim());
        }
        catch(final RuntimeException ex) {
            throw new HBaseException("rsb:item", "The value of '" + name + "' is not an integer: " + value);
        }
    }

    @Override
    public void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    /**
     * headers maps each name to its column index in row and must be set first. A header index at
     * or beyond the row length throws, and columns without a header are skipped.
     */
    @Override
    public void setRows(Vector row) throws HBaseException {
        String[] names = new String[row.size()];
        for (Object name : headers.keySet()) {
            names[(Integer) headers.get(name)] = (String) name;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) this.setValue(names[i], (String) row.get(i));
        }
    }
}
