package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Scans, SELECT with its WHERE clause as an HBase filter, and the shell-style scan, against the HBase REST stand-in. */
class HBaseScanTest {

    static HBaseRestStandIn hbase;
    static final TableReference PEOPLE = new TableReference(null, null, "people", null);
    static final List<String> unsupported = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        HBaseRestStandIn.Table table = hbase.table("people", "f");
        SqlExecutorsTest.fill(table, new String[][] {{"k1", "ann", "oslo"}, {"k2", "bob", "rome"}, {"k3", "bea", "oslo"}, {"k4", "cid", null},
            {"k5", "abe", "lima"}}, "f:name", "f:city");
        table.put("k2", "f:name", 50, "old".getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    /** The rows the operation pushes (name -> value), run with the engine properties (name, value, ...) and the inputs. */
    static List<Map<String, String>> run(Object[] properties, Operation operation, String... inputs) throws HBaseException {
        return run(settings(hbase), properties, operation, inputs);
    }

    static ConnectionSettings settings(HBaseRestStandIn server) {
        ConnectionSettings settings = new ConnectionSettings();
        settings.set("Server", "http://127.0.0.1");
        settings.set("Port", server.url().substring(server.url().lastIndexOf(':') + 1));
        return settings;
    }

    static List<Map<String, String>> run(ConnectionSettings settings, Object[] properties, Operation operation, String... inputs)
        throws HBaseException {
        EvalContext engine = new EvalContext();
        engine.setProperty("connection", settings);
        for (int i = 0; i < properties.length; i += 2) engine.setProperty((String) properties[i], properties[i + 1]);
        List<Map<String, String>> rows = new ArrayList<>();
        new ItemCallContext(engine).run(row -> {
            Map<String, String> values = new LinkedHashMap<>();
            for (String name : row.getNames()) values.put(name, row.getValue(name));
            rows.add(values);
        }, operation, inputs);
        return rows;
    }

    static List<String> column(List<Map<String, String>> rows, String name) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : rows) values.add(row.get(name));
        return values;
    }

    static ColumnEntry col(String name) {
        return new ColumnEntry(PEOPLE, name, null);
    }

    static ConverterSpec cmp(String column, String op, String value) {
        return new ComparisonSpec(col(column), op, new ValueExpression(new Value(ValueKind.STRING, value)));
    }

    static ConverterSpec logical(ConverterSpec left, LogicalOperator op, ConverterSpec right) {
        return new LogicalSpec(left, op, right);
    }

    static ConverterSpec in(String column, String... values) {
        ConverterSpec[] list = new ConverterSpec[values.length];
        for (int i = 0; i < values.length; i++) list[i] = new ValueExpression(new Value(ValueKind.STRING, values[i]));
        return new ComparisonSpec(col(column), "IN", new ValueListSpec(list));
    }

    /** SELECT name, city FROM people WHERE ..., through HbaseSelectCommand with the table's metadata. */
    static List<Map<String, String>> select(ConverterSpec where, String... inputs) throws HBaseException {
        TypedList<ConverterSpec> items = new TypedList<>();
        items.add(col("name"));
        items.add(col("city"));
        SelectStatement select = new SelectStatement(null);
        select.setFirstTable(PEOPLE);
        select.setSelectList(items, false);
        select.andWhere(where);
        ColumnInfo[] columns = {
            new ColumnInfo("people", "RowKey", Types.VARCHAR, 0, Map.of()),
            new ColumnInfo("people", "name", Types.VARCHAR, 0, Map.of("other:sourcefield", "f:name")),
            new ColumnInfo("people", "city", Types.VARCHAR, 0, Map.of("other:sourcefield", "f:city")),
            new ColumnInfo("people", "city_updatetime", Types.TIMESTAMP, 0, Map.of("other:sourcefield", "f:city_updatetime"))};
        ConnectionContext metadata = new HBaseSqlConnection(null) {
            public Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand command) {
                Hashtable<String, TableInfo> tables = new Hashtable<>();
                tables.put("people", new TableInfo(columns));
                return tables;
            }

            public String getProperty(String name) {
                return "UTF8";
            }
        };
        ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("p", "bob"));
        FilterListener listener = new FilterListener() {
            public void setStatus(ConditionStatus status) {
                unsupported.add(status.name());
            }

            public void addUnsupported(ConverterSpec condition) {
                unsupported.add(((ComparisonSpec) condition).getLeftColumn());
            }
        };
        unsupported.clear();
        return run(new Object[] {"query", new Query(select), "metadata", metadata, "parameters", parameters, "filterlistener", listener},
            new HbaseSelectCommand(), inputs);
    }

    static List<String> keys(ConverterSpec where) throws HBaseException {
        return column(select(where), "rowkey");
    }

    @Test
    void scanGivesEveryRowBetweenStartAndStopRowPageByPage() throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> page = run(new Object[0], new HbaseScanResponseParser(), "tablename", "people",
            "scannerStartRow", "k2", "scannerStopRow", "k5", "pagesize", "2");
        while (!page.isEmpty()) {
            assertTrue(page.size() <= 2);
            rows.addAll(page);
            page = run(new Object[0], new HbaseScanResponseParser(), "tablename", "people", "url", page.get(0).get("url"), "pagesize", "2");
        }
        assertEquals(List.of("k2", "k3", "k4"), column(rows, "rowkey"));
        assertEquals(List.of("bob", "bea", "cid"), column(rows, "f:name"));
        assertEquals(Map.of("rowkey", "k3", "f:name", "bea", "f:city", "oslo", "url", rows.get(1).get("url")), rows.get(1));
    }

    @Test
    void aRowGetGivesEachCellInItsRequestedOrDetectedEncodingOrTheRawResponse() throws Exception {
        hbase.table("bin", "f").put("r", "f:b", 1, new byte[] {(byte) 0xff, 'a'});
        assertEquals("/2E=", run(new Object[0], new HbaseScanResponseParser(), "tablename", "bin", "row_key", "r").get(0).get("f:b"));
        assertEquals("Ym9i", run(new Object[0], new HbaseScanResponseParser(), "tablename", "people", "row_key", "k2",
            "ColumnEncoding", "BASE64").get(0).get("f:name"));

        String raw = run(new Object[0], new HbaseScanResponseParser(), "tablename", "people", "row_key", "k2", "ParseResponse", "false")
            .get(0).get("responsedata");
        assertEquals("k2", RestMessages.CellSet.parseFrom(java.util.Base64.getDecoder().decode(raw)).getRow(0).getKey().toStringUtf8());
    }

    @Test
    void selectPushesTheWhereClauseDownAsAFilter() throws Exception {
        List<Map<String, String>> row = select(cmp("rowkey", "=", "k2"));
        assertEquals(List.of(Map.of("rowkey", "k2", "f:name", "bob", "f:city", "rome")), row, "a get of the row");
        assertEquals(List.of("k2"), keys(cmp("name", "=", "bob")));
        assertEquals("bob", select(cmp("name", "=", "bob")).get(0).get("name"), "the schema's column names");
        assertEquals(List.of("k1", "k3", "k4", "k5"), keys(cmp("name", "<>", "bob")));
        assertEquals(List.of("k1", "k5"), keys(cmp("name", "<", "b")));
        assertEquals(List.of("k2", "k4"), keys(cmp("name", ">=", "bob")));
        assertEquals(List.of("k4"), keys(cmp("name", ">", "bob")));
        assertEquals(List.of("k1", "k3", "k5"), keys(cmp("name", "<=", "bea")));
        assertEquals(List.of("k2", "k3"), keys(cmp("name", "LIKE", "b%")));
        assertEquals(List.of(), keys(cmp("name", "LIKE", "%&%")), "the filter is XML text in the scanner");
        assertEquals(List.of("k1", "k3", "k5"), keys(in("city", "oslo", "lima")));
        assertEquals(List.of("k1", "k3"), keys(in("rowkey", "k1", "k3")));
        assertEquals(List.of("k4", "k5"), keys(cmp("rowkey", ">", "k3")));
        assertEquals(List.of("k2"), keys(new ComparisonSpec(col("name"), "=", new ColumnEntry(null, "@p", null))));
        assertEquals(List.of("k3"), keys(logical(cmp("name", "LIKE", "b%"), LogicalOperator.And, cmp("city", "=", "oslo"))));
        assertEquals(List.of("k2", "k5"), keys(logical(cmp("city", "=", "rome"), LogicalOperator.Or, cmp("city", "=", "lima"))));
        // NOT: a row without the column matches neither the condition nor its negation
        assertEquals(List.of("k2", "k5"), keys(new NotSpec(cmp("city", "=", "oslo"))));
        assertEquals(List.of("k2", "k3", "k4"), keys(new NotSpec(cmp("name", "LIKE", "a%"))));
        assertEquals(List.of("k2", "k3", "k4", "k5"), keys(new NotSpec(cmp("rowkey", "LIKE", "k1%"))));
        assertEquals(List.of("k5"), keys(new NotSpec(logical(cmp("city", "=", "oslo"), LogicalOperator.Or, cmp("city", "=", "rome")))));
        assertEquals(List.of("k4"), keys(logical(new NotSpec(logical(cmp("name", "<", "b"), LogicalOperator.Or, cmp("name", "LIKE", "b%"))),
            LogicalOperator.And, new NotSpec(in("rowkey", "k1", "k2")))));
        assertEquals(List.of(), unsupported);

        // what HBase can only partly filter is left to the engine, and the engine is told
        assertEquals(List.of("k3"), keys(cmp("rowkey", "LIKE", "%3")));
        assertEquals(List.of("Partial", "rowkey"), unsupported);
        assertEquals(List.of("k1", "k2", "k3", "k4", "k5"), keys(logical(cmp("city", "=", "oslo"), LogicalOperator.Or, cmp("city_updatetime", ">", "5"))));
        assertEquals(List.of("Partial", "city_updatetime"), unsupported);
    }

    static List<String> scan(String options) throws HBaseException {
        List<String> cells = new ArrayList<>();
        for (Map<String, String> row : run(new Object[0], new ScanRequestHandler(), "TableName", "people", "Parameter", options))
            cells.add(row.get("row") + " " + row.get("column+cell").replaceAll("timestamp=\\d+, ", ""));
        return cells;
    }

    @Test
    void shellStyleScanTakesItsOptionsAndFilter() throws Exception {
        assertEquals(List.of("k2 column=f:name, value=bob", "k3 column=f:name, value=bea"),
            scan("{STARTROW => 'k2', STOPROW => 'k4', COLUMNS => ['f:name']}"));
        assertEquals(List.of("k2 column=f:city, value=rome", "k2 column=f:name, value=bob"),
            scan("{FILTER => \"SingleColumnValueFilter('f', 'name', =, 'binary:bob')\"}"));
        assertEquals(List.of("k2 column=f:name, value=bob", "k3 column=f:name, value=bea"),
            scan("{COLUMNS => ['f:name'], FILTER => \"SingleColumnValueFilter('f', 'name', =, 'regexstring:^b')\"}"));
        // a regex's backslash reaches HBase; a section after another is read by its own name
        assertEquals(List.of("k1 column=f:name, value=ann", "k5 column=f:name, value=abe"),
            scan("{COLUMNS => ['f:name'], FILTER => \"SingleColumnValueFilter('f', 'name', =, 'regexstring:^a\\w')\"}"));
        assertEquals(List.of("k1 column=f:name, value=ann", "k3 column=f:name, value=bea", "k4 column=f:name, value=cid"),
            scan("{FILTER => \"SingleColumnValueExcludeFilter('f', 'city', =, 'regexstring:^o\\w')\"}"));
        assertEquals(List.of("k2 column=f:name, value=bob", "k3 column=f:name, value=bea"), scan("{STARTROW => 'k2'}, {STOPROW => 'k4', COLUMNS => ['f:name']}"));
        // a row without the column passes unless filterIfMissing
        assertEquals(List.of("k1 column=f:name, value=ann", "k3 column=f:name, value=bea", "k4 column=f:name, value=cid"),
            scan("{FILTER => \"SingleColumnValueExcludeFilter('f', 'city', =, 'regexstring:^os')\"}"));
        assertEquals(List.of("k1 column=f:name, value=ann", "k2 column=f:name, value=bob"),
            scan("{LIMIT => 2, FILTER => \"ColumnRangeFilter('d', true, 'name', true)\"}"));
        assertEquals(List.of("k1 column=f:name, value=ann", "k2 column=f:name, value=bob", "k3 column=f:name, value=bea"),
            scan("{STOPROW => 'k4', FILTER => \"ColumnPaginationFilter(1, 1)\"}"));
        assertEquals(List.of("k5 column=f:city, value=lima", "k5 column=f:name, value=abe"),
            scan("{FILTER => \"PrefixFilter('k5') OR (PrefixFilter('k4') AND PrefixFilter('x'))\"}"));

        HBaseException e = assertThrows(HBaseException.class, () -> scan("{FILTER => \"ValueFilter(=, 'binary:bob')\"}"));
        assertEquals("Unknown filter: ValueFilter", e.getMessage());
        e = assertThrows(HBaseException.class, () -> scan("{FILTER => \"ColumnRangeFilter('a', true, 'c')\"}"));
        assertTrue(e.getMessage().startsWith("ColumnRangeFilter excepted four parameters"), e.getMessage());
        e = assertThrows(HBaseException.class, () -> scan("{FILTER => \"PrefixFilter('a', 'b')\"}"));
        assertTrue(e.getMessage().startsWith("PrefixFilter expected one parameter"), e.getMessage());
        e = assertThrows(HBaseException.class, () -> scan("{VERSIONS => 2}"));
        assertEquals("VERSIONS not supported.", e.getMessage());
        e = assertThrows(HBaseException.class, () -> scan("{TIMERANGE => [1]}"));
        assertEquals("The number of the TIMERANGE parameters is incorrect", e.getMessage());
    }

    @Test
    void aScanStoppedByItsPageResumesFromItsToken() throws Exception {
        HttpPageProvider pages = new HttpPageProvider();
        Object[] engine = {"pageprovider", pages};
        List<String> rows = column(run(engine, new ScanRequestHandler(), "TableName", "people", "pagesize", "2",
            "Parameter", "{COLUMNS => ['f:name'], LIMIT => 3}"), "row");
        assertEquals(List.of("k1", "k2"), rows);
        rows = column(run(engine, new ScanRequestHandler(), "TableName", "people", "pagesize", "2", "rows@next", pages.getResumeToken()), "row");
        assertEquals(List.of("k3"), rows, "LIMIT 3 ends the scan");

        // SELECT: each row carries the token of its page
        List<Map<String, String>> page = select(cmp("name", ">", "b"), "pagesize", "2");
        assertEquals(List.of("k2", "k3"), column(page, "rowkey"));
        page = select(cmp("name", ">", "b"), "pagesize", "2", "rows@next", page.get(1).get("rows@next"));
        assertEquals(List.of("k4"), column(page, "rowkey"));
    }
}
