package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SQL executors: SELECT, SCOPE_IDENTITY(), SHOW TABLES, USE, the local store, sessions and result decorators. */
class SqlExecutorsTest {

    static HBaseRestStandIn hbase;
    static HBaseSqlConnection connection;
    static final TableReference PEOPLE = new TableReference(null, null, "people", null);

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        connection = new HBaseSqlConnection(HBaseScanTest.settings(hbase));
        fill(hbase.table("people", "f"), new String[][] {{"k1", "ann", "oslo"}, {"k2", "bob", "rome"}, {"k3", "bea", "oslo"},
            {"k3x", "cid", "oslo"}, {"k5", "abe", null}}, "f:name", "f:city");
        fill(hbase.table("staff", "e"), new String[][] {{"u1", "ada", "eng"}, {"u2", "bo", "ops"}, {"u3", "cy", "eng"}, {"u4", "di", null},
            {"u5", "ed", "hr"}, {"u6", "bea", "ops"}}, "e:name", "e:dept");
        fill(hbase.table("sku", "e"), new String[][] {{"sku1", "n"}, {"sku3", "n"}, {"sku31", "n"}, {"sku310", "n"}}, "e:name");
    }

    /** Puts each row (its key, then a value or null for each column) into the table. */
    static void fill(HBaseRestStandIn.Table table, String[][] rows, String... columns) {
        for (String[] row : rows) {
            for (int i = 0; i < columns.length; i++) {
                if (row[i + 1] != null) table.put(row[0], columns[i], 100, row[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    static SelectStatement select(TableReference table, int limit, ConverterSpec where, ConverterSpec... items) {
        SelectStatement select = new SelectStatement(null, limit);
        if (table != null) select.setFirstTable(table);
        select.setSelectList(new TypedList<>(), false);
        select.getSelectList().addAll(Arrays.asList(items));
        if (where != null) select.andWhere(where);
        return select;
    }

    static ColumnEntry col(String name) {
        return new ColumnEntry(PEOPLE, name, null);
    }

    static ConverterSpec cmp(String column, String op, String value) {
        return new ComparisonSpec(col(column), op, new ValueExpression(new Value(ValueKind.STRING, value)));
    }

    static ConverterSpec and(ConverterSpec left, ConverterSpec right) {
        return new LogicalSpec(left, LogicalOperator.And, right);
    }

    static ResultReader run(SqlCommand executor, AbstractQueryCommand statement) throws Exception {
        executor.setConnection(connection);
        executor.setCommand(new Query(statement));
        return executor.executeCommand();
    }

    static List<List<Object>> rows(ResultReader result) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        while (result.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < result.getColumnCount(); i++) row.add(result.getValue(i));
            rows.add(row);
        }
        return rows;
    }

    static List<String> labels(ResultReader result) throws Exception {
        List<String> labels = new ArrayList<>();
        for (ColumnInfo column : result.getColumns()) labels.add(column.getColumnLabel());
        return labels;
    }

    @Test
    void selectPushesTheWhereClauseDownAndFiltersWhatHBaseCannot() throws Exception {
        // HBase matches '%3' as the substring 3 (k3 and k3x); the engine keeps the keys that end with 3
        ResultReader result = run(new HBaseSelectExecutor(), select(PEOPLE, -1,
            and(cmp("f:city", "=", "oslo"), cmp("RowKey", "LIKE", "%3")), col("RowKey"), new ColumnEntry(PEOPLE, "f:name", "who")));
        assertEquals(List.of("RowKey", "who"), labels(result));
        assertEquals(List.of(List.of("k3", "bea")), rows(result));

        assertEquals(List.of(List.of("ann"), List.of("bea")), rows(run(new HBaseSelectExecutor(), select(PEOPLE, 2, cmp("f:city", "=", "oslo"), col("f:name")))));
        assertEquals(List.of(), rows(run(new HBaseSelectExecutor(), select(PEOPLE, 0, null, col("f:name")))));
    }

    /** The row keys of SELECT RowKey FROM table WHERE ..., read from the text and run through HBaseSelectExecutor. */
    static List<String> keysWhere(String table, String where) throws Exception {
        String sql = "SELECT RowKey FROM " + table + " WHERE " + where;
        List<String> keys = new ArrayList<>();
        for (List<Object> row : rows(run(new HBaseSelectExecutor(), SelectReader.read(new HBaseReader(sql), null)))) keys.add((String) row.get(0));
        return keys;
    }

    @Test
    void notLikeAndANotOfANotGiveTheRowsThatMatch() throws Exception {
        assertEquals(List.of("u1", "u3", "u4", "u5"), keysWhere("staff", "[e:name] NOT LIKE 'b%'"));
        assertEquals(List.of("u1", "u3"), keysWhere("staff", "NOT (NOT [e:dept] = 'eng')"));
    }

    @Test
    void likePatternsThatHBaseOnlyApproximatesAreFilteredByTheEngine() throws Exception {
        assertEquals(List.of("u2"), keysWhere("staff", "[e:name] LIKE 'bo'"));
        assertEquals(List.of("u5"), keysWhere("staff", "[e:name] LIKE '%d'"));
        assertEquals(List.of("u6"), keysWhere("staff", "[e:name] LIKE 'b%a'"));
        assertEquals(List.of("sku31"), keysWhere("sku", "RowKey LIKE 's%31'"));
    }

    @Test
    void theEnginesWhereKnowsNullsNotInAndLike() throws Exception {
        // DefaultSession sends HBase no filter: the engine filters every row itself, and its results are read-only
        QueryResult result = (QueryResult) run(new DefaultSession(), select(PEOPLE, -1, new NotSpec(cmp("f:city", "=", "oslo")), col("RowKey")));
        assertTrue(result.isReadOnly());
        assertEquals(List.of(List.of("k2")), rows(result), "k5 has no city: neither the condition nor its NOT holds");
        ConverterSpec in = new ComparisonSpec(col("f:city"), "NOT IN", new ValueListSpec(new ConverterSpec[] {
            new ValueExpression(new Value(ValueKind.STRING, "rome")), new ValueExpression(new Value(ValueKind.STRING, "lima"))}));
        assertEquals(List.of(List.of("k1"), List.of("k3"), List.of("k3x")), rows(run(new DefaultSession(), select(PEOPLE, -1, in, col("RowKey")))));
        ConverterSpec like = new LogicalSpec(cmp("f:name", "LIKE", "be%"), LogicalOperator.Or, cmp("f:city", "=", "rome"));
        assertEquals(List.of(List.of("k2"), List.of("k3")), rows(run(new FetchStep(), select(PEOPLE, -1, like, col("RowKey")))));
    }

    @Test
    void scopeIdentityGivesTheKeyOfTheLastRowInserted() throws Exception {
        SelectStatement scopeIdentity = select(null, -1, null, new FunctionCall("SCOPE_IDENTITY", new TypedList<>()));
        assertEquals(List.of(Arrays.asList((Object) null)), rows(run(new ScopeIdentityExecutor(), scopeIdentity)));
        // a batch insert of the rows of a table of the connection's store, as RowModifyCommand runs it
        hbase.table("ids", "f");
        ColumnInfo[] columns = {new ColumnInfo("ids_rows", "RowKey", Types.VARCHAR, 0, null), new ColumnInfo("ids_rows", "f:n", Types.VARCHAR, 0, null)};
        connection.getMetadataStore().createTable(columns);
        for (String key : new String[] {"id6", "id7"}) {
            RequestContext row = new RssItemAdapter(new AttributeItem(), true);
            row.setValue("RowKey", key);
            row.setValue("f:n", "x");
            connection.getMetadataStore().storeRow("ids_rows", row);
        }
        InsertStatement insert = new InsertStatement(null);
        TableBinder.bind(insert, new TableReference(null, null, "ids", null));
        insert.setTableDefinition(new TableInfo(columns));
        connection.execute(new RowModifyCommand(), row -> { }, new Object[] {"query", new Query(insert)});
        ResultReader result = run(new ScopeIdentityExecutor(), scopeIdentity);
        assertEquals(List.of("SCOPE_IDENTITY()"), labels(result));
        assertEquals(List.of(List.of("id7")), rows(result));
    }

    @Test
    void showTablesRefreshesTheTableCacheAndUseSwitchesTheCatalog() throws Exception {
        hbase.table("pets", "f").put("p1", "f:name", 100, "rex".getBytes(StandardCharsets.UTF_8));
        assertFalse(new TableInfo(connection.getColumnDefs(null, null, "pets")).hasColumn("f:age"));
        hbase.table("pets", "f").put("p1", "f:age", 100, "3".getBytes(StandardCharsets.UTF_8));
        ResultReader result = run(new ShowTablesExecutor(), new ShowStatement(new HBaseReader("SHOW TABLES LIKE 'PE%'"), null));
        assertEquals(List.of(List.of(), 0), List.of(rows(result), result.getAffectedRows()));
        assertEquals(List.of("people", "pets"), connection.getTableCache().getTables());
        assertTrue(new TableInfo(connection.getColumnDefs(null, null, "pets")).hasColumn("f:age"), "the columns are found again");

        result = run(new IgnoredQueryCommand(), new UseStatement(new HBaseReader("USE [my db]"), null));
        assertEquals(List.of(0, 0), List.of(result.getColumnCount(), result.getAffectedRows()));
        assertEquals("my db", connection.getCatalog());
        assertFalse(run(new IgnoredQueryCommand(), new ResetStatement(new HBaseReader("RESET mycache"), null)).next());
        assertEquals("my db", connection.getCatalog());
    }

    static List<Map<String, String>> local(String sql, AbstractQueryCommand statement, boolean rows) throws Exception {
        AbstractQueryExecutor executor = new AbstractQueryExecutor() {
            protected void processResults(ResultReader result) throws Exception {
                if (rows) writeRows(result);
                else writeAffectedRows(result);
            }
        };
        List<Map<String, String>> published = new ArrayList<>();
        connection.execute(executor, row -> published.add(Map.of(row.getNames()[0], row.getValue(row.getNames()[0]))),
            new Object[] {"query", new Query(sql, statement), "parameters", new ParameterList()});
        return published;
    }

    @Test
    void theLocalStoreMakesTheTableFromHBaseAndPublishesRowsOrTheCount() throws Exception {
        String insert = "INSERT INTO people (RowKey, \"f:name\") VALUES ('k9', 'zoe')";
        assertEquals(List.of(Map.of("@affectedrows", "1")), local(insert, new InsertStatement(new HBaseReader(insert), null), false));
        // two columns of one label
        assertEquals(List.of(Map.of("f:name", "zoe")),
            local("SELECT \"f:name\", \"f:name\" FROM people", select(PEOPLE, -1, null, col("f:name"), col("f:name")), true));
    }

    @Test
    void decoratorsAddTheDeletedFlagAndReadNaNAndInfinityAsNull() throws Exception {
        Vector<Object[]> values = new Vector<>();
        values.add(new Object[] {Double.NaN, Float.NEGATIVE_INFINITY, 1.5});
        ColumnInfo[] columns = {new ColumnInfo("t", "a", Types.DOUBLE, 0, null), new ColumnInfo("t", "b", Types.REAL, 0, null),
            new ColumnInfo("t", "c", Types.DOUBLE, 0, null)};
        ResultReader safe = new NumericSafeDelegate(new ResultBuilder(connection, null).setRows(columns, values).build());
        assertTrue(safe.next());
        assertEquals(Arrays.asList(null, null, 1.5, null), Arrays.asList(safe.getValue(0), safe.getValue(1), safe.getValue(2), safe.getValueAt(0, Types.DOUBLE)));
        assertTrue(safe.isNullAt(0));

        ResultReader flagged = new ExtraColumnResultSet(new ResultBuilder(connection, null).setRows(columns, values).build());
        assertEquals(List.of("a", "b", "c", "_cdatasync_deleted"), labels(flagged));
        assertTrue(flagged.next());
        assertEquals(Arrays.asList(1.5, false), Arrays.asList(flagged.getValue(2), flagged.getValue(3)));
        assertFalse(flagged.isNullAt(3));
    }
}
