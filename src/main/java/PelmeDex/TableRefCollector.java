package PelmeDex;

/** Collects every table a statement names: its FROM and joined tables and those of its subqueries and unions. */
final class TableRefCollector extends QueryVisitor {

    private final TypedList<TableReference> tables = new TypedList<TableReference>();

    /** The tables of the statement, in the order its walk meets them. */
    public static TypedList<TableReference> collect(AbstractQueryCommand statement) throws Exception {
        TableRefCollector collector = new TableRefCollector();
        statement.run(collector);
        return collector.tables;
    }

    @Override
    protected TableReference visitTable(TableReference table) throws Exception {
        tables.add(table);
        if (table.hasJoin()) {
            table.getJoin().getTable().run(this);
        }
        return super.visitTable(table);
    }
}
