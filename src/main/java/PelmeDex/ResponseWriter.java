package PelmeDex;

import java.util.HashMap;
import java.util.Vector;

/**
 * A writer that answers a request with the items (rows) of a result, one writeFeed call per
 * item. The statement whose rows are written (select) names the columns to write and gives
 * their header names (aliases); without one, or with a * in its list, each row's own columns
 * are written.
 */
public abstract class ResponseWriter {
    /** The statement whose rows are written, or null. */
    public AbstractStatement select = null;
    /** Whether header cells are the column names as they are, not the statement's aliases. */
    public boolean rawHeaders = false;
    /** A column's unit, written after each of its values (column name -> unit). */
    public final HashMap aliases = new HashMap();
    /** Whether the statement names the columns to write (set by configure). */
    protected boolean hasColumns = false;
    /** The columns the statement names, by lower-case name without namespace (set by configure). */
    protected final HashMap columnFilter = new HashMap();

    public abstract void writeFeed(EvalContext context, AttributeItem item) throws HBaseException;

    /** Takes the columns to write from the statement; called before the first item. */
    public void configure(EvalContext context) throws HBaseException {
        hasColumns = !isSelectAll(select);
        columnFilter.clear();
        if (hasColumns) {
            for (ColumnExpression column : select.getColumns()) {
                columnFilter.put(HashMaps.parseName(column.getName(), false).name, column);
            }
        }
    }

    /** Whether every column of each row is written: no statement, or a * in its list. */
    protected boolean isSelectAll(AbstractStatement select) {
        if (select == null || select.getColumns().isEmpty()) {
            return true;
        }
        for (ColumnExpression column : select.getColumns()) {
            if (column.getName().equals("*")) {
                return true;
            }
        }
        return false;
    }

    /** The names (lower case) of the columns the statement names, in its order. */
    protected Vector getDefaultColumns() {
        Vector names = new Vector();
        for (ColumnExpression column : select.getColumns()) {
            names.add(column.getName().toLowerCase());
        }
        return names;
    }

    /** The header text of a column: its alias in the statement, or null. */
    protected String formatCell(String name) {
        ColumnExpression column = (ColumnExpression) columnFilter.get(name.toLowerCase());
        return column == null ? null : column.getAlias();
    }

    protected String getAlias(String name) {
        return (String) aliases.get(name);
    }

    /** A value followed by its unit. */
    protected String joinValue(String value, String alias) {
        return value + " " + alias;
    }
}
