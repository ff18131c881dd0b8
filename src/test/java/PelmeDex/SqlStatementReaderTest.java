package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SqlStatementReaderTest {

    @Test
    void readsStatementsFromSqlText() throws Exception {
        assertTrue(new ResetStatement(new HBaseReader("RESET CONNECTION SCHEMA CACHE"), null).isConnectionOnly());
        assertTrue(new ResetStatement(new HBaseReader("reset schema cache"), null).isSchemaOnly());
        assertEquals(10, new ResetStatement(new HBaseReader("RESET MAX CONNECTIONS 10"), null).getMaxConnections());
        assertEquals("mycache", new ResetStatement(new HBaseReader("RESET mycache"), null).getCacheName());
        assertEquals("my db", new UseStatement(new HBaseReader("USE /*+ nolock */ [my db] -- comment"), null).getDatabaseName());

        CacheStatement node = new CacheStatement(new HBaseReader("CACHE \"Sales\""), null);
        assertEquals("Sales", node.getName());
        assertEquals("Sales", node.getTableName());

        UpsertStatement upsert = new UpsertStatement(
                new HBaseReader("UPSERT INTO t (RowKey, name, n, ok) VALUES ('k''1', 'x', -2.5e1, TRUE)"), null);
        assertEquals("t", upsert.getTableName());
        assertEquals(List.of("RowKey", "name", "n", "ok"), upsert.getColumnNames());
        assertEquals(-25.0, upsert.getColumnValues().get(2).getValue().getDouble(0), 0.0);
        assertTrue(upsert.getColumnValues().get(3).getValue().getBoolean(false));
        TypedList<ColumnExpression> keys = upsert.findEntries("RowKey", "RowKey");
        assertEquals(1, keys.size());
        assertEquals("k'1", keys.get(0).getValue().getString(null));
        assertEquals("UPSERT", ((UpsertStatement) upsert.clone()).commandName);
    }

    @Test
    void malformedTextGivesTheReadersSyntaxError() {
        assertSyntaxError("RESET MAX CONNECTIONS ten", "Syntax error near [ten]. Expected an integer value.");
        assertSyntaxError("RESET mycache extra", "Syntax error near [mycache]");
        assertSyntaxError("RESET CONNECTION CACHE", "Syntax error near [CACHE]. Expected [SCHEMA].");
        assertSyntaxError("USE db extra", "Syntax error near [2]");
        assertSyntaxError("USE", "Syntax error near [1]");
        assertSyntaxError("CACHE ,", "Syntax error near [,]. Expected a table name.");
        assertSyntaxError("UPSERT INTO t (a) VALUES (1, 2)", "The number of values (2) does not match the number of columns (1).");
        assertSyntaxError("UPSERT INTO t (a) VALUES (1", "Syntax error near [1]");
        assertSyntaxError("UPSERT INTO t (a) VALUES (-'x')", "Syntax error near [x]. Expected a value.");
        assertSyntaxError("UPSERT INTO t VALUES ('x)", "Syntax error near ['x)]. The quote is not closed.");
        assertSyntaxError("SELECT a FROM t LEFT JOIN u ON t.a = u.a", "Syntax error near [LEFT]");
        assertSyntaxError("SELECT CASE WHEN a THEN 1 FROM t", "Syntax error near [FROM]. Expected [END].");
        assertSyntaxError("SELECT a FROM t WHERE a NOT = 1", "Syntax error near [=]. Expected [IN].");
    }

    private static void assertSyntaxError(String sql, String message) {
        Exception e = assertThrows(Exception.class, () -> {
            String keyword = sql.substring(0, sql.indexOf(' ') < 0 ? sql.length() : sql.indexOf(' '));
            HBaseReader reader = new HBaseReader(sql);
            switch (keyword) {
                case "RESET": new ResetStatement(reader, null); break;
                case "USE": new UseStatement(reader, null); break;
                case "CACHE": new CacheStatement(reader, null); break;
                case "SELECT": SelectReader.read(reader, null); break;
                default: new UpsertStatement(reader, null);
            }
        });
        assertEquals(message, e.getMessage(), sql);
    }
}
