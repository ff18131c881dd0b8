package PelmeDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of an updategram's sync block: only after, an INSERT of it; only before, a DELETE of the
 * row its values find; both, an UPDATE of that row to the after values that differ (all of them when
 * none does). Written as SQL whose values are parameters (@p0, @p1, ...).
 */
public class SyncOperation {
    private static final DatabaseSource NAMES = new DatabaseSource(null);
    /** The parameters of the SQL buildSql wrote last. */
    public final List<SyncParameter> parameters = new ArrayList<SyncParameter>();
    private final String table;
    private final Map<String, String> before;
    private final Map<String, String> after;

    /** The row of the table: its values before (none for an insert) and after (none for a delete). */
    public SyncOperation(String table, Map<String, String> before, Map<String, String> after) {
        this.table = table;
        this.before = before;
        this.after = after;
    }

    /** The statement as SQL; the dialect (null for none) must allow it. */
    public String buildSql(SqlDialect dialect) throws HBaseException {
        parameters.clear();
        StringBuilder sql = new StringBuilder();
        if (before.isEmpty()) {
            StringBuilder values = new StringBuilder();
            sql.append("INSERT INTO ").append(NAMES.quote(table)).append(" (");
            for (Map.Entry<String, String> value : after.entrySet()) {
                sql.append(parameters.isEmpty() ? "" : ", ").append(NAMES.quote(value.getKey()));
                values.append(parameters.isEmpty() ? "" : ", ").append(parameter(value.getValue()));
            }
            sql.append(") VALUES (").append(values).append(")");
        } else {
            sql.append(after.isEmpty() ? "DELETE FROM " : "UPDATE ").append(NAMES.quote(table));
            String separator = " SET ";
            for (Map.Entry<String, String> value : after.entrySet()) {
                if (!value.getValue().equals(before.get(value.getKey())) || before.entrySet().containsAll(after.entrySet())) {
                    sql.append(separator).append(NAMES.quote(value.getKey())).append(" = ").append(parameter(value.getValue()));
                    separator = ", ";
                }
            }
            separator = " WHERE ";
            for (Map.Entry<String, String> value : before.entrySet()) {
                sql.append(separator).append(NAMES.quote(value.getKey())).append(" = ").append(parameter(value.getValue()));
                separator = " AND ";
            }
        }
        if (dialect != null && !dialect.getCapabilities().allows(sql.toString())) {
            throw new ParseError("The statement is not allowed by the " + dialect.getDialectName() + " dialect: " + sql);
        }
        return sql.toString();
    }

    /** The statement as SQL, written for no dialect. */
    public String getDefinition() throws HBaseException {
        return buildSql(null);
    }

    private String parameter(String value) {
        SyncParameter parameter = new SyncParameter("@p" + parameters.size(), "string", value);
        parameters.add(parameter);
        return parameter.name;
    }
}
