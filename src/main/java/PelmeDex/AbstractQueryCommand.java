/*
 * Holds the shared state of a parsed query command: its table reference, column names and
 * bindings, filters and a count. It also resolves table and column references against that state.
 * Column resolution goes through createEntries, which returns an empty list here, so findEntries,
 * findEntry and getColumnNameList only find columns in subclasses that override it. The remaining
 * hooks and getOptions are defaults for subclasses, and run is left to them. clone is abstract,
 * and copyFrom lets subclasses copy the base fields.
 */
package PelmeDex;

public abstract class AbstractQueryCommand implements Queryable, Commandable {
    protected ParserContext config;
    protected TypedList<String> columnNames;
    protected String tableName;
    protected TableReference tableInfo;
    protected TypedList<ColumnBinding> columnValues;
    protected int count;
    protected TypedList<Filter> filters;

    protected AbstractQueryCommand(ParserContext config) {
        this.columnNames = new TypedList<String>();
        this.columnValues = new TypedList<ColumnBinding>();
        this.count = 0;
        // A null filter list means no filters were set; getFilters returns it as is.
        this.filters = null;
        this.config = config;
    }

    public abstract void run(QueryVisitor visitor) throws Exception;

    public ParserContext getConfig() {
        return this.config;
    }

    public TableReference getTableInfo() {
        return this.tableInfo;
    }

    public TypedList<String> getColumnNames() {
        return this.columnNames;
    }

    /**
     * Default source of column expressions for every lookup below; subclasses override it to
     * expose their select list.
     */
    public TypedList<ColumnExpression> createEntries() {
        return new TypedList<ColumnExpression>();
    }

    public void prepare(TypedList<ColumnExpression> entries) {
    }

    public void setFilters(TypedList<Filter> filters) {
        this.filters = filters;
    }

    public TypedList<Filter> getFilters() {
        return this.filters;
    }

    public ConverterSpec getOptions() {
        return null;
    }

    public void applyOptions(ConverterSpec options) {

    }

    public void resetOptions(ConverterSpec options) {
    }

    /**
     * Collects every entry whose table matches tableName or whose alias equals columnName ignoring
     * case; when both arguments are null nothing is added and the result is an empty list.
     */
    public TypedList<ColumnExpression> findEntries(String tableName, String columnName) {

        TypedList<ColumnExpression> entries;
        TypedList<ColumnExpression> tempEntires;
        boolean added;
        entries = new TypedList<ColumnExpression>();
        tempEntires = this.createEntries();
        if (tempEntires != null) {
            for (ColumnExpression entry : tempEntires) {

                /* Reset the add flag. */
                added = false;

                /* Match the table if present. */
                if (tableName != null) {
                    added = entry.matches(tableName);
                }

                /* Match the column alias if present. */
                if (columnName != null) {
                    // The |= lets a column alias match add the entry even when the table test
                    // failed, so the two conditions combine as OR.
                    added |= columnName.equalsIgnoreCase(entry.getAlias());
                }

                /* Add the entry if matched. */
                if (added) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    public TypedList<String> getColumnNameList() {
        TypedList<String> columnNames = new TypedList<String>();
        for (ColumnExpression entry : this.createEntries()) {
            columnNames.add(entry.getName());
        }
        return columnNames;
    }

    /**
     * Resolves a possibly qualified column reference: first inside the named table's own source,
     * then against the command's entries as a name or alias.
     */
    public ColumnExpression findEntry(String tableName, String columnName) {

        // No match for null column names.
        if (columnName == null) {
            return null;
        }

        // Find matching table and check if the column exists in the table
        // source.
        TableReference match = null;
        // An empty or null table name skips the source lookup, and match stays null, so any
        // entry's table is accepted below.
        if (tableName != null && tableName.length() > 0) {
            match = this.findTable(tableName);
            if (match != null && match.hasSource()) {
                ColumnExpression entry;
                entry = match.getSource().findEntry(null, columnName);
                if (entry != null) {
                    return entry;
                }
            }
        }

        // Column isn't in the table so the column might be an alias.
        TypedList<ColumnExpression> entries;
        entries = this.createEntries();
        for (int i = 0; i < entries.size(); i++) {
            boolean tableMatch = false;
            ColumnExpression entry = entries.get(i);
            String name = entry.getName();
            String alias = entry.getAlias();

            // Verify the table part of the column if one exists.
            TableReference entryTable = entry.getTable();

            // The entry's table passes if its name or alias equals the given table name, or the
            // matched table's name or alias. Example: tableName "o" finds a table named "orders"
            // with alias "o", and an entry whose table is named "orders" passes through the second
            // test.
            if (match != null) {
                String matchName = match.getName();
                String matchAlias = match.getAlias();
                if (entryTable != null) {
                    if (tableName.equals(entryTable.getName())
                            || tableName.equals(entryTable.getAlias())) {
                        tableMatch = true;
                    } else if (matchName.equals(entryTable.getName())
                            || matchName.equals(entryTable.getAlias())) {
                        tableMatch = true;
                    } else if (matchAlias != null && (matchAlias.equals(entryTable.getName())
                            || matchAlias.equals(entryTable.getAlias()))) {
                        tableMatch = true;
                    }
                } else {
                    tableMatch = true;
                }
            } else {
                tableMatch = true;
            }

            // Match the column name.
            if (tableMatch) {
                // A ColumnEntry can match on its name or its alias; any other expression matches
                // only by alias.
                if (entry instanceof ColumnEntry) {
                    if (columnName.equalsIgnoreCase(name) || columnName.equalsIgnoreCase(alias)) {
                        return entry;
                    }
                } else {
                    if (columnName.equalsIgnoreCase(alias)) {
                        return entry;
                    }
                }
            }
        }

        // Column name wasn't found.
        return null;
    }

    /**
     * With no table info or a null name, the command's own table is returned as is, possibly null;
     * otherwise it is returned only if the name equals its alias or name ignoring case, and null
     * is returned on a mismatch.
     */
    public TableReference findTable(String tableName) {

        TableReference table = null;
        TableReference tableInfo = this.getTableInfo();
        if (tableInfo == null || tableName == null) {
            table = tableInfo;
        } else if (StringUtil.equalsIgnoreCase(tableName, tableInfo.getAlias())
                || StringUtil.equalsIgnoreCase(tableName, tableInfo.getName())) {
            table = tableInfo;
        }

        return table;
    }

    public TypedList<ColumnBinding> getColumnValues() {
        return this.columnValues;
    }

    public void setColumnValues(TypedList<ColumnBinding> columnValues) {
        this.columnValues = columnValues;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * An explicitly set non-empty name wins; otherwise the parent table's name is used, and an
     * empty string stands for no name so callers never get null.
     */
    public String getTableName() {

        /* Return the name if one was explicitly assigned. */
        if (!StringUtil.isEmpty(this.tableName)) {
            return this.tableName;
        }

        /* Return the name of the parent table. */
        if (this.getTableInfo() != null) {
            TableReference root = this.getTableInfo().getParent();
            String name = "";
            if (root != null && root.getName() != null) {
                name = root.getName();
            }
            return name;
        }

        /* Table name not found. */
        return "";
    }

    public void setTableInfo(TableReference tableInfo) {
        this.tableInfo = tableInfo;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isBatch() {
        return false;
    }

    public boolean isSorted() {
        return false;
    }

    @Override
    public abstract Object clone();

    /**
     * columnNames is cloned and columnValues is rebuilt as a new list over the same binding
     * objects, so adding to or removing from either list on the copy leaves the source's lists
     * alone. config, tableInfo and filters are shared references.
     */
    protected void copyFrom(AbstractQueryCommand copy) {

        this.config = copy.config;
        this.columnNames = (copy.columnNames == null) ? null
                : (TypedList<String>) copy.columnNames.clone();
        this.tableName = copy.tableName;
        this.tableInfo = copy.tableInfo;
        this.filters = copy.filters;

        if (copy.columnValues == null) {
            this.columnValues = null;
        } else {
            this.columnValues = new TypedList<ColumnBinding>();
            for (ColumnBinding columnBinding : copy.columnValues) {
                this.columnValues.add(columnBinding);
            }
        }
    }

    @Override
    public String toString() {
        // Any failure while printing is turned into its message, so toString itself does not
        // throw.
        try {
            ObjectPrinter w = ObjectPrinter.create();
            w.write(this);
            return w.output();
        } catch (Exception e) {
            return ErrorCodeException.messageOf(e);
        }
    }
}
