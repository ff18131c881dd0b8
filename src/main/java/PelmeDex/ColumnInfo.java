package PelmeDex;

import java.util.Map;

/**
 * The metadata of a column of a table: its table, name, data type (a java.sql.Types code),
 * scale, and further attributes such as other:sourcefield (the HBase column, family:qualifier)
 * and other:Encoding; as a column of a result, also its label, size, and whether it is a key
 * and may hold nulls.
 */
public class ColumnInfo {
    private final String tableName;
    private final String name;
    private final int dataType;
    private final int scale;
    private final Map<String, String> attributes;
    private final String label;
    private final int size;
    private final boolean key;
    private final boolean nullable;

    public ColumnInfo(String tableName, String name, int dataType, int scale, Map<String, String> attributes) {
        this(tableName, name, name, dataType, 0, scale, false, true, attributes);
    }

    public ColumnInfo(String tableName, String name, String label, int dataType, int size, int scale, boolean key,
            boolean nullable, Map<String, String> attributes) {
        this.tableName = tableName;
        this.name = name;
        this.label = label;
        this.dataType = dataType;
        this.size = size;
        this.scale = scale;
        this.key = key;
        this.nullable = nullable;
        this.attributes = attributes;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getScale() {
        return scale;
    }

    /** The attribute's value, null when the column has none. */
    public String getAttribute(String name) {
        return attributes == null ? null : attributes.get(name);
    }

    public String getColumnLabel() {
        return label;
    }

    public int getColumnSize() {
        return size;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isNullable() {
        return nullable;
    }
}
