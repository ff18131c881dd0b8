package PelmeDex;

/** The metadata of a table: its columns, found by name in any case. */
public class TableInfo {
    private final ColumnInfo[] columns;

    public TableInfo(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /** The name of the table the column at the index belongs to. */
    public String getName(int index) {
        return columns[index].getTableName();
    }

    /** The name of the table of its first column. */
    public String getTableName() {
        return getName(0);
    }

    public TypedList<String> getColumnNameList() {
        TypedList<String> names = new TypedList<String>();
        for (ColumnInfo column : columns) {
            names.add(column.getName());
        }
        return names;
    }

    public boolean hasColumn(String name) {
        return getColumn(name) != null;
    }

    /** The column of that name, null when there is none. */
    public ColumnInfo getColumn(String name) {
        int index = indexOf(name);
        return index < 0 ? null : columns[index];
    }

    /** The index of the column of that name, -1 when there is none. */
    public int indexOf(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    /** The index of the column of that name in the table of that name (or alias), else of the first column of that name; -1 when there is none. */
    public int indexOf(String table, String name) {
        for (int i = 0; table != null && i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(name) && table.equalsIgnoreCase(columns[i].getTableName())) return i;
        }
        return indexOf(name);
    }

    /** The column's name as the table spells it. */
    public String getTargetName(String name) {
        return getColumn(name).getName();
    }

    public String getAttribute(String column, String attribute) {
        return getColumn(column).getAttribute(attribute);
    }

    public int getSqlType(String column) {
        return getColumn(column).getDataType();
    }

    public int getScale(String column) {
        return getColumn(column).getScale();
    }
}
