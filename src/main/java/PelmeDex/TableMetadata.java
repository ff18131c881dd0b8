package PelmeDex;

/** A table (or view) a source has: where it is, its name and its type (sys_tables' TableType). */
public class TableMetadata {
    public static final String TABLE = "TABLE";
    public static final String VIEW = "VIEW";
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;

    public TableMetadata(String catalog, String schema, String name, String type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
