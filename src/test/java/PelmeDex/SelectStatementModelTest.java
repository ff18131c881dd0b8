package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SelectStatementModelTest {

    /** SELECT orders.id, c.name AS customer, n FROM orders JOIN customers c JOIN notes WHERE id = 1. */
    private static SelectStatement select(TypedList<ConverterSpec> items) {
        TableReference orders = new TableReference(null, null, "orders", null);
        TableReference customers = new TableReference(null, null, "customers", "c");
        TableReference notes = new TableReference(null, null, "notes", null);
        customers.setJoin(new JoinClause(notes, null));
        orders.setJoin(new JoinClause(customers, null));
        items.add(new ColumnEntry(orders, "id", null));
        items.add(new ColumnEntry(customers, "name", "customer"));
        items.add(new ColumnEntry(notes, "n", null));
        SelectStatement select = new SelectStatement(null);
        select.setFirstTable(orders);
        select.setSelectList(items, false);
        select.andWhere(new ComparisonSpec(items.get(0), "=", new ValueExpression(new Value(ValueKind.NUMBER, "1"))));
        return select;
    }

    @Test
    void resolvesNamesAndVisitsTheTree() throws Exception {
        TypedList<ConverterSpec> items = new TypedList<ConverterSpec>();
        SelectStatement select = select(items);

        assertEquals("orders", select.getTableName());
        assertEquals("orders", select.resolveTable("notes").getParent().getName());
        assertEquals(2, select.getJoinList().size());
        assertSame(select.getFirstTable(), select.findTable("ORDERS"));
        assertSame(items.get(1), select.findEntry("c", "customer"));
        assertSame(items.get(1), select.findEntry(null, "NAME"));
        assertNull(select.findEntry("orders", "n"), "n is a column of notes, not of orders");
        assertEquals(List.of(items.get(0), items.get(1)), select.findEntries("orders", "customer"));
        assertEquals("customers", select.resolveTable("c").getName());
        assertEquals("notes", select.resolveTable("NOTES").getName());
        assertEquals("notes", select.findColumn("n").getName());
        assertEquals(List.of("id", "name", "n"), select.getColumnNameList());

        // Two flagged columns: the counting visitor clears both flags; a subquery is visited too.
        ((ColumnExpression) items.get(0)).flagged = true;
        ((ColumnExpression) items.get(1)).flagged = true;
        SelectStatement inner = new SelectStatement(null);
        inner.setFirstTable(new TableReference(null, null, "sys_tables", null));
        select.setSubqueries(new TypedList<SubqueryExpression>());
        select.getSubqueries().add(new SubqueryExpression(inner, "s"));
        List<String> seen = new ArrayList<String>();
        QueryVisitor recorder = new QueryVisitor() {
            @Override
            protected TableReference visitTable(TableReference table) {
                seen.add(table.getName());
                return table;
            }

            @Override
            protected ColumnExpression visitColumn(ColumnExpression column) {
                seen.add(column.getName() + (column.flagged ? "*" : ""));
                return column;
            }
        };
        select.run(new CountingFilterVisitor(recorder, true, true));
        assertEquals(List.of("id", "name", "n", "sys_tables", "orders", "id"), seen);

        FilterInspector inspector = new FilterInspector();
        select.run(inspector);
        assertFalse(inspector.isPlain(), "sys_tables is a system table");
        FilterInspector plain = new FilterInspector();
        select(new TypedList<ConverterSpec>()).run(plain);
        assertTrue(plain.isPlain());

        // UNION-style pair: both parts are visited; columns and tables come from the left part.
        SelectStatement right = select(new TypedList<ConverterSpec>());
        CompositeStatement union = new CompositeStatement(select, null);
        union.setRightStatement(right);
        assertEquals(4, union.getJoinList().size());
        assertSame(select.getFirstTable(), union.getTableInfo());
        assertEquals(3, union.getColumns().size());
        seen.clear();
        union.run(new CountingFilterVisitor(recorder, false, false));
        assertEquals(List.of("orders", "id", "orders", "id"), seen);
    }

    @Test
    void extendedSelectKeepsItsSourceAndCopies() {
        TableReference source = new TableReference(null, "dbo", "src", null);
        ConverterSpec filter = new ComparisonSpec(new ColumnEntry(source, "k", null), ">", new ValueExpression(Value.trueValue()));
        TypedList<ConverterSpec> items = new TypedList<ConverterSpec>();
        items.add(new ColumnEntry(source, "k", null));
        TypedList<TableReference> from = new TypedList<TableReference>();
        from.add(source);
        ExtendedQueryCommand command = new ExtendedQueryCommand(source, filter, null, null, null, null, items, true,
                from, new TypedList<ConverterSpec>(), false, null, null, false, null);
        ExtendedQueryCommand copy = (ExtendedQueryCommand) command.clone();
        assertEquals("src", copy.getSourceTable().getName());
        assertNotSame(command.getSourceFilter(), copy.getSourceFilter());
        assertEquals(">", ((ComparisonSpec) copy.getSourceFilter()).getOperator());
        assertEquals("src", copy.getTableName());
        assertTrue(copy.isDistinct());
        assertEquals(List.of("k"), copy.getColumnNameList());
    }
}
