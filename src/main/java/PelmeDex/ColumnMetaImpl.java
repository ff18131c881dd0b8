package PelmeDex;

/**
 * A column of a result described the way a JDBC driver describes one. The column keeps what a
 * ColumnInfo holds (table, name, label, type, size, scale, key, nullable); the catalog, schema,
 * base name, precision, display size, further flags and type names are not kept.
 */
public class ColumnMetaImpl extends ColumnInfo {

    public ColumnMetaImpl(int index, String catalog, String schema, String table, String baseName, String name,
            String label, int sqlType, int size, int precision, int scale, int displaySize, boolean key,
            boolean autoIncrement, boolean caseSensitive, boolean readOnly, boolean nullable, boolean searchable,
            boolean currency, String typeName, String className, String defaultValue) {
        super(table, name, label, sqlType, size, scale, key, nullable, null);
    }
}
