package PelmeDex;

/** Expands the * of a select list into the columns of the table. */
final class AsteriskExpander {

    /** The statement with * in its select list expanded into the columns of the executor's table; the same statement when it has none. */
    public static Query expand(Query query, SqlCommand executor) {
        SelectStatement select = query.getSelect();
        if (select == null || executor.tableMetadata == null) {
            return query;
        }
        TypedList<ConverterSpec> items = expand(select.getSelectList(), executor.tableMetadata);
        if (items == select.getSelectList()) {
            return query;
        }
        SelectStatement expanded = (SelectStatement) select.clone();
        expanded.setSelectList(items, select.isDistinct());
        return new Query(query.getSqlText(), expanded);
    }

    /** The items with each * replaced by the table's columns (all of them for no items); the same list when there is no *. */
    public static TypedList<ConverterSpec> expand(TypedList<ConverterSpec> items, TableInfo table) {
        TypedList<ConverterSpec> expanded = new TypedList<ConverterSpec>();
        for (ConverterSpec item : items.isEmpty() ? java.util.List.<ConverterSpec>of(new ColumnEntry(null, "*", null)) : items) {
            if (!(item instanceof ColumnExpression && "*".equals(((ColumnExpression) item).getName()))) {
                expanded.add(item);
                continue;
            }
            for (String name : table.getColumnNameList()) {
                expanded.add(new ColumnEntry(null, name, null));
            }
        }
        return expanded.equals(items) ? items : expanded;
    }
}
