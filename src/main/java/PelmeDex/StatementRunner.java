package PelmeDex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/** Runs SQL statements on a connection's local store (an in-memory H2 database, through JDBC). */
public class StatementRunner {
    private final Connection store;

    public StatementRunner(Connection store) {
        this.store = store;
    }

    Connection getStore() {
        return store;
    }

    public PreparedStatement prepare(ExecuteRequest request) throws SQLException {
        return store.prepareStatement(request.getQuery().getSqlText(), request.getGeneratedKeys());
    }

    /** Runs the statement with the parameters' values in order (for its ?s): its rows, up to maxRows (0 for all), or the rows it affected. */
    public ResultReader execute(PreparedStatement statement, ParameterList parameters, int maxRows) throws SQLException {
        for (int i = 0; parameters != null && i < parameters.size(); i++) {
            statement.setString(i + 1, parameters.get(i).getValue());
        }
        statement.setMaxRows(maxRows);
        if (!statement.execute()) {
            return new ResultBuilder(null, null).setAffectedRows(statement.getUpdateCount()).build();
        }
        try (ResultSet rows = statement.getResultSet()) {
            ResultSetMetaData meta = rows.getMetaData();
            ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
            for (int i = 1; i <= columns.length; i++) {
                columns[i - 1] = new ColumnInfo(meta.getTableName(i), meta.getColumnName(i), meta.getColumnLabel(i), meta.getColumnType(i),
                    meta.getPrecision(i), meta.getScale(i), false, meta.isNullable(i) != ResultSetMetaData.columnNoNulls, null);
            }
            Vector<Object[]> values = new Vector<Object[]>();
            while (rows.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getObject(i + 1);
                }
                values.add(row);
            }
            return new ResultBuilder(null, null).setRows(columns, values).build();
        }
    }
}
