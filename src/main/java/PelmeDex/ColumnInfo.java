package PelmeDex;

import java.util.Map;

/**
 * The metadata of a column of a table: its table, name, data type (a java.sql.Types code),
 * scale, and further attributes such as other:sourcefield (the HBase column, family:qualifier)
 * and other:Encoding.
 */
public class ColumnInfo {
    private final String tableName;
    private final String name;
    private final int dataType;
    private final int scale;
    private final Map<String, String> attributes;

    public ColumnInfo(String tableName, String name, int dataType, int scale, Map<String, String> attributes) {
        this.tableName = tableName;
        this.name = name;
        this.dataType = dataType;
        this.scale = scale;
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
}
