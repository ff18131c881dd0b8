package PelmeDex;

/**
 * A table a statement reads or writes: a named table, or a source statement
 * (subquery or join) under an alias. A table may be followed by a join.
 */
public class TableReference extends ConverterSpec {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final AbstractQueryCommand source;
    private JoinClause join;
    private TableReference linkedTable;
    private TableReference parent;

    public TableReference(String catalog, String schema, String name, String alias) {
        this(catalog, schema, name, alias, null);
    }

    /** A source statement read as a table under the alias. */
    public TableReference(AbstractQueryCommand source, String alias) {
        this(null, null, alias, alias, source);
    }

    private TableReference(String catalog, String schema, String name, String alias, AbstractQueryCommand source) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.source = source;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    /** The statement this table stands for, or null for a named table. */
    public AbstractQueryCommand getSource() {
        return this.source;
    }

    public boolean hasSource() {
        return this.source != null;
    }

    public boolean isSubquery() {
        return this.source instanceof AbstractStatement;
    }

    /** The SELECT this table stands for, or null when it is not one. */
    public SelectBase getSubquery() {
        return (this.source instanceof SelectBase) ? (SelectBase) this.source : null;
    }

    public boolean hasJoin() {
        return this.join != null;
    }

    public JoinClause getJoin() {
        return this.join;
    }

    /** Joins a table to this one, which becomes the joined table's parent. */
    public void setJoin(JoinClause join) {
        this.join = join;
        if (join != null && join.getTable() != null) {
            join.getTable().parent = this;
        }
    }

    public TableReference getLinkedTable() {
        return this.linkedTable;
    }

    public void setLinkedTable(TableReference linkedTable) {
        this.linkedTable = linkedTable;
    }

    /** The first table of the join chain this table is in. */
    public TableReference getParent() {
        return (this.parent == null) ? this : this.parent.getParent();
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        visitor.visitTable(this);
        if (this.source != null && visitor.visitsSubqueries()) {
            this.source.run(visitor);
        }
    }
}
