package PelmeDex;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The SQL engine's part of a SELECT: evaluates the statement's select items on each row of a
 * source result (on one row of no columns when the statement reads no table), keeping the rows
 * its criteria hold for, up to the most rows. A column is read from the source through the
 * binding (the source's columns); a column the binding lacks is an error when strict, else null.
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
        TypedList<ConverterSpec> items = AsteriskExpander.expand(statement.getTableList(), binding);
        ColumnInfo[] columns = new ColumnInfo[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = describe(items.get(i));
        }
        setColumns(columns);
        boolean noTable = statement.getFirstColumn() == null;
        boolean more = noTable || source.next();
        while (more && (maxRows < 0 || getRows().size() < maxRows)) {
            if (matches(caseSensitive)) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(items.get(i), caseSensitive);
                }
                getRows().add(row);
            }
            more = !noTable && source.next();
        }
    }

    @Override
    public Value getColumnValue(ColumnExpression column) throws Exception {
        String name = column.getName();
        if (name.startsWith("@")) {
            for (Parameter parameter : parameters) {
                if (name.equals(parameter.getName()) || name.substring(1).equals(parameter.getName())) {
                    return new Value(ValueKind.STRING, parameter.getValue());
                }
            }
        }
        ColumnInfo info = binding.getColumn(name);
        return new Value(info == null ? Types.VARCHAR : info.getDataType(), sourceValue(name), null);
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
        return true;
    }

    private Object value(ConverterSpec item, boolean caseSensitive) throws Exception {
        ConverterSpec expression = (item instanceof ColumnExpression && ((ColumnExpression) item).getSource() != null)
            ? ((ColumnExpression) item).getSource() : item;
        if (expression instanceof ColumnExpression && !((ColumnExpression) expression).getName().startsWith("@")) {
            return sourceValue(((ColumnExpression) expression).getName());
        }
        if (expression instanceof FunctionCall && settings != null
                && !"Disable".equalsIgnoreCase(settings.get(ConnectionProperty.SourceResolvesFunctions))
                && binding.hasColumn(label(item))) {
            return sourceValue(label(item));
        }
        return QueryUtils.evaluate(expression, this, caseSensitive).getObject(null);
    }

    private Object sourceValue(String name) throws Exception {
        int index = binding.indexOf(name);
        if (index < 0 && strict) {
            throw new HBaseException("sql:column", "The column [" + name + "] was not found.");
        }
        return index < 0 ? null : source.getValue(index);
    }

    private ColumnInfo describe(ConverterSpec item) {
        String label = label(item);
        ColumnInfo column = item instanceof ColumnExpression ? binding.getColumn(((ColumnExpression) item).getName()) : null;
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
