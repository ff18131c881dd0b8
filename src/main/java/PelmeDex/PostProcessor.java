package PelmeDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SQL engine's part of a SELECT: evaluates the statement's select items on each row of a
 * source result (on one row of no columns when the statement reads no table), keeping the rows
 * its criteria and its joins' conditions hold for (a join's source rows pair its tables' rows), in
 * the order of its ORDER BY terms (a term may name a select item's alias), up to the most rows.
 * A column is read from the source through the binding (the source's columns; table.column is the
 * column of that table or alias when the binding has one); a column the binding lacks is an error
 * when strict, else null.
 * A function is evaluated by the engine, unless the settings leave functions to the source and
 * the source has a column of the function's name.
 */
public class PostProcessor extends QueryResult implements FunctionContext {
    private final ConnectionContext connection;
    private final SelectBase statement;
    private final ResultReader source;
    private TableInfo binding;
    private SourceSettings settings;
    private boolean strict = true;
    private FilterSet criteria;
    private ParameterList parameters = new ParameterList();
    private int maxRows = -1;

    public PostProcessor(ConnectionContext connection, AbstractQueryCommand statement, ResultReader source) {
        super(new ColumnInfo[0], new ArrayList<Object[]>(), -1);
        this.connection = connection;
        this.statement = (SelectBase) statement;
        this.source = source;
    }

    public void setBinding(TableInfo binding) {
        this.binding = binding;
    }

    public void setSettings(SourceSettings settings) {
        this.settings = settings;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** The conditions a row must meet; null for all rows. */
    public void setCriteria(FilterSet criteria) {
        this.criteria = criteria;
    }

    public void setParameters(ParameterList parameters) {
        this.parameters = parameters;
    }

    /** The most rows kept; -1 for all. */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void run() throws Exception {
        boolean caseSensitive = "CaseSensitive".equalsIgnoreCase(connection.getProperty("QueryEngineMode"));
        TypedList<ConverterSpec> items = AsteriskExpander.expand(statement.getSelectList(), binding);
        TypedList<ConverterSpec> order = statement.getOrderBy() == null ? new TypedList<ConverterSpec>() : statement.getOrderBy();
        ColumnInfo[] columns = new ColumnInfo[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = describe(items.get(i));
        }
        setColumns(columns);
        boolean noTable = statement.getFirstTable() == null;
        boolean more = noTable || source.next();
        while (more && (maxRows < 0 || !order.isEmpty() || getRows().size() < maxRows)) {
            if (matches(caseSensitive)) {
                // the row's values, then its sort keys
                Object[] row = new Object[columns.length + order.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = i < columns.length ? value(items.get(i), caseSensitive)
                        : QueryUtils.evaluate(sortTerm(order.get(i - columns.length), items), this, caseSensitive);
                }
                getRows().add(row);
            }
            more = !noTable && source.next();
        }
        if (!order.isEmpty()) {
            getRows().sort((a, b) -> compareKeys(a, b, columns.length, caseSensitive));
            getRows().replaceAll(row -> Arrays.copyOf(row, columns.length));
            getRows().subList(maxRows < 0 ? getRows().size() : Math.min(maxRows, getRows().size()), getRows().size()).clear();
        }
    }

    @Override
    public Value getColumnValue(ColumnExpression column) throws Exception {
        String name = column.getName();
        Value parameter = name.startsWith("@") ? QueryUtils.parameterValue(parameters, name) : null;
        if (parameter != null) {
            return parameter;
        }
        ColumnInfo info = binding.getColumn(name);
        return new Value(info == null ? Types.VARCHAR : info.getDataType(), sourceValue(column), null);
    }

    @Override
    public int getRowNumber() {
        return getRows().size() + 1;
    }

    @Override
    public SqlFunction getFunction(FunctionCall call) throws Exception {
        return connection.functions().resolve(call);
    }

    private boolean matches(boolean caseSensitive) throws Exception {
        if (criteria != null) {
            for (ConverterSpec condition : criteria.getConverters()) {
                if (!QueryUtils.matches(condition, this, caseSensitive)) return false;
            }
        }
        for (JoinClause join : statement.getJoinList()) {
            if (join.getCondition() != null && !QueryUtils.matches(join.getCondition(), this, caseSensitive)) return false;
        }
        return true;
    }

    private Object value(ConverterSpec item, boolean caseSensitive) throws Exception {
        ConverterSpec expression = (item instanceof ColumnExpression && ((ColumnExpression) item).getSource() != null)
            ? ((ColumnExpression) item).getSource() : item;
        if (expression instanceof ColumnExpression && !((ColumnExpression) expression).getName().startsWith("@")) {
            return sourceValue((ColumnExpression) expression);
        }
        if (expression instanceof FunctionCall && settings != null
                && !"Disable".equalsIgnoreCase(settings.get(ConnectionProperty.SourceResolvesFunctions))
                && binding.hasColumn(label(item))) {
            return sourceValue(null, label(item));
        }
        return QueryUtils.evaluate(expression, this, caseSensitive).getObject(null);
    }

    private Object sourceValue(ColumnExpression column) throws Exception {
        return sourceValue(column.getTable() == null ? null : column.getTable().getName(), column.getName());
    }

    private Object sourceValue(String table, String name) throws Exception {
        int index = binding.indexOf(table, name);
        if (index < 0 && strict) {
            throw new HBaseException("sql:column", "The column [" + name + "] was not found.");
        }
        return index < 0 ? null : source.getValue(index);
    }

    /** The ORDER BY term: the select item whose alias it names, else itself. */
    private static ConverterSpec sortTerm(ConverterSpec term, TypedList<ConverterSpec> items) {
        for (ConverterSpec item : items) {
            if (term instanceof ColumnEntry && ((ColumnEntry) term).getTable() == null && item instanceof ColumnExpression
                    && ((ColumnEntry) term).getName().equalsIgnoreCase(((ColumnExpression) item).getAlias())) return item;
        }
        return term;
    }

    /** How the rows' sort keys (from the index on) compare; a null key comes first. */
    private static int compareKeys(Object[] a, Object[] b, int from, boolean caseSensitive) {
        for (int i = from; i < a.length; i++) {
            Value x = (Value) a[i];
            Value y = (Value) b[i];
            try {
                Integer order = QueryUtils.order(x, y, caseSensitive);
                int compared = order != null ? order : Boolean.compare(!x.isNull(), !y.isNull());
                if (compared != 0) return compared;
            } catch (Exception e) {
                throw new IllegalStateException(ErrorCodeException.messageOf(e), e);
            }
        }
        return 0;
    }

    private ColumnInfo describe(ConverterSpec item) {
        String label = label(item);
        ColumnInfo column = item instanceof ColumnExpression && ((ColumnExpression) item).getSource() == null
            ? binding.getColumn(((ColumnExpression) item).getName()) : null;
        if (column == null) {
            return new ColumnInfo(null, label, Types.VARCHAR, 0, null);
        }
        return new ColumnInfo(column.getTableName(), column.getName(), label, column.getDataType(), column.getColumnSize(),
            column.getScale(), column.isKey(), column.isNullable(), null);
    }

    private static String label(ConverterSpec item) {
        if (item instanceof ColumnExpression) {
            return StringUtil.valueOrDefault(((ColumnExpression) item).getAlias(), ((ColumnExpression) item).getName());
        }
        return item instanceof FunctionCall ? ((FunctionCall) item).getName() + "()" : "";
    }
}
