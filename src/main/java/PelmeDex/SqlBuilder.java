package PelmeDex;

/** Writes the CREATE TABLE statement of a table and its columns. */
public class SqlBuilder {
    private DatabaseSource source = new DatabaseSource(null);
    private TableReference table;
    private TypedList<ColumnDefinition> columns = new TypedList<ColumnDefinition>();

    public static SqlBuilder create() {
        return new SqlBuilder();
    }

    public void setSource(DatabaseSource source) {
        this.source = source;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setColumns(TypedList<ColumnDefinition> columns) {
        this.columns = columns;
    }

    public String build() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(source.quote(table.getName())).append(" (");
        StringBuilder keys = new StringBuilder();
        for (ColumnDefinition column : columns) {
            sql.append(source.quote(column.name)).append(' ').append(column.type);
            if (StringUtil.toInt(column.size, 0) > 0) {
                sql.append('(').append(column.size).append(StringUtil.toInt(column.scale, 0) > 0 ? ", " + column.scale : "").append(')');
            }
            sql.append(column.nullable ? "" : " NOT NULL").append(", ");
            if (column.key) keys.append(keys.length() == 0 ? "" : ", ").append(source.quote(column.name));
        }
        if (keys.length() > 0) {
            sql.append("PRIMARY KEY (").append(keys).append("), ");
        }
        return sql.substring(0, sql.length() - 2) + ")";
    }
}
