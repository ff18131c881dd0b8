package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HBase operations run through ItemCallContext against the HBase REST stand-in. */
class HBaseOperationsTest {

    static HBaseRestStandIn hbase;

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    /** The rows the operation pushes, each as name -> value. */
    static List<Map<String, String>> run(Operation operation, String... inputs) throws HBaseException {
        return HBaseScanTest.run(HBaseScanTest.settings(hbase), new Object[0], operation, inputs);
    }

    static List<String> tableNames(String prefix, String... inputs) throws HBaseException {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : run(new ListTablesCommand(), inputs))
            if (row.get("name").startsWith(prefix)) names.add(row.get("name"));
        return names;
    }

    @Test
    void listTablesGivesTheOnlineTablesAndWithIncludeDisabledTablesAlsoTheOthers() throws Exception {
        hbase.table("lt_a", "cf");
        hbase.table("lt_b", "cf");
        hbase.table("lt_off", "cf").enabled = false;
        assertEquals(List.of("lt_a", "lt_b"), tableNames("lt_"));
        assertEquals(List.of("lt_a", "lt_b", "lt_off"), tableNames("lt_", "IncludeDisabledTables", "true"));
    }

    @Test
    void getRowGivesTheKeyAndOneValuePerCellInTheColumnEncoding() throws Exception {
        HBaseRestStandIn.Table table = hbase.table("rg", "cf");
        table.put("r1", "cf:text", 1000, "été".getBytes(StandardCharsets.UTF_8));
        table.put("r1", "cf:bin", 1001, new byte[] {(byte) 0xFF, 0});

        Map<String, String> row = run(new RowGetHandler(), "TableName", "rg", "rowkey", "r1").get(0);
        assertEquals(Map.of("rowkey", "r1", "cf:text", "été", "cf:bin", "/wA="), row);
        row = run(new RowGetHandler(), "TableName", "rg", "rowkey", "r1", "ColumnEncoding", "BASE64",
            "ExposeColumnTimestamp", "true").get(0);
        assertEquals(StringUtil.base64Encode("été"), row.get("cf:text"));
        assertEquals("1000", row.get("cf:text_updatetime"));
        assertEquals("1001", row.get("cf:bin_updatetime"));
        row = run(new RowGetHandler(), "TableName", "rg", "rowkey", "r1", "ColumnEncoding", "UTF8").get(0);
        assertEquals("\uFFFD\0", row.get("cf:bin"));
    }

    @Test
    void getRowRules() throws Exception {
        hbase.table("rg2", "cf");
        assertTrue(run(new RowGetHandler(), "TableName", "rg2", "rowkey", "missing").isEmpty());
        HBaseException e = assertThrows(HBaseException.class, () -> run(new RowGetHandler(), "rowkey", "r1"));
        assertTrue(e.getMessage().contains("TableName"));
        e = assertThrows(HBaseException.class, () -> run(new RowGetHandler(), "TableName", "rg2"));
        assertTrue(e.getMessage().contains("rowkey"));
    }

    @Test
    void restOperationWritesTheJsonPairsAndDeletes() throws Exception {
        HBaseRestStandIn.Table table = hbase.table("rw", "cf");
        List<Map<String, String>> rows = run(new RestOperation(), "TableName", "rw", "rowkey", "fake-row-key", "operation", "PUT",
            "JSONRequestPath", "/json/Row[0]/key", "JSONRequestValue", StringUtil.base64Encode("k1"),
            "JSONRequestPath", "/json/Row[0]/Cell[0]/column", "JSONRequestValue", StringUtil.base64Encode("cf:a"),
            "JSONRequestPath", "/json/Row[0]/Cell[0]/$", "JSONRequestValue", StringUtil.base64Encode("v1"),
            "JSONRequestPath", "/json/Row[0]/Cell[1]/column", "JSONRequestValue", StringUtil.base64Encode("cf:b"),
            "JSONRequestPath", "/json/Row[0]/Cell[1]/$", "JSONRequestValue", StringUtil.base64Encode("v2"));
        assertEquals("true", rows.get(0).get("success"));
        assertArrayEquals("v1".getBytes(), table.rows.get("k1").get("cf:a").firstEntry().getValue());
        assertArrayEquals("v2".getBytes(), table.rows.get("k1").get("cf:b").firstEntry().getValue());

        run(new RestOperation(), "TableName", "rw", "rowkey", "k1", "column", "cf:a", "operation", "delete");
        assertEquals(List.of("cf:b"), List.copyOf(table.rows.get("k1").keySet()));
        run(new RestOperation(), "TableName", "rw", "rowkey", "k1", "operation", "DELETE");
        assertFalse(table.rows.containsKey("k1"));
    }

    @Test
    void restOperationRules() throws Exception {
        hbase.table("rw2", "cf");
        HBaseException e = assertThrows(HBaseException.class, () -> run(new RestOperation(), "TableName", "rw2", "rowkey", "k",
            "operation", "PUT", "JSONRequestPath", "/json/Row[0]/key"));
        assertTrue(e.getMessage().contains("JSONRequestPath for each JSONRequestValue"));
        // the server's refusal (no such column family) is the operation's error
        e = assertThrows(HBaseException.class, () -> run(new RestOperation(), "TableName", "rw2", "rowkey", "k", "operation", "PUT",
            "JSONRequestPath", "/json/Row[0]/key", "JSONRequestValue", StringUtil.base64Encode("k"),
            "JSONRequestPath", "/json/Row[0]/Cell[0]/column", "JSONRequestValue", StringUtil.base64Encode("nope:a"),
            "JSONRequestPath", "/json/Row[0]/Cell[0]/$", "JSONRequestValue", StringUtil.base64Encode("v")));
        assertTrue(e.getMessage().contains("404"), e.getMessage());
    }

    @Test
    void dropTableRemovesItsSchemaAndListTablesNoLongerShowsIt() throws Exception {
        hbase.table("drop_me", "cf");
        assertEquals(List.of("drop_me"), tableNames("drop_"));
        assertEquals("true", run(new ApacheHBaseDeleteOperation(), "TableName", "drop_me").get(0).get("success"));
        assertEquals(List.of(), tableNames("drop_"));
        assertThrows(HBaseException.class, () -> run(new ApacheHBaseDeleteOperation(), "TableName", "drop_me"));
    }

    @Test
    void connectionPropertiesGoIntoTheRequest() throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        settings.set("Server", "http://hbase.example");
        settings.set("Port", "8085");
        settings.set("AuthScheme", "basic");
        settings.set("User", "ann");
        settings.set("Password", "secret");
        settings.set("ColumnEncoding", "BASE64");
        settings.set("ProxyServer", "proxy.example");
        EvalContext engine = new EvalContext();
        engine.setProperty("connection", settings);
        ItemCallContext session = new ItemCallContext(engine);
        RequestContext request = session.createItem();
        ConnectionProperties.applyConnectionProperties(session, request);
        assertEquals("BASIC", request.getValue("AuthScheme"));
        assertEquals("ann", request.getValue("user"));
        assertEquals("secret", request.getValue("password"));
        assertEquals("BASE64", request.getValue("ColumnEncoding"));
        assertEquals("proxy.example", request.getValue("ProxyServer"));
        assertEquals("http://hbase.example:8085/", HBaseConnection.buildServerUrl(request));

        // the protocol's own port is left out of the URL
        settings.set("Port", "80");
        request = session.createItem();
        ConnectionProperties.applyConnectionProperties(session, request);
        assertEquals("http://hbase.example/", HBaseConnection.buildServerUrl(request));

        settings.set("Password", "");
        HBaseException e = assertThrows(HBaseException.class,
            () -> ConnectionProperties.applyConnectionProperties(session, session.createItem()));
        assertEquals("User and Password are required when AuthScheme is set to BASIC", e.getMessage());
    }

    @Test
    void withLogfileTheExchangedDataIsLogged(@TempDir Path dir) throws Exception {
        hbase.table("logged_table", "cf");
        ConnectionSettings settings = HBaseScanTest.settings(hbase);
        settings.set("Logfile", dir.resolve("hbase.log").toString());
        HBaseScanTest.run(settings, new Object[0], new ListTablesCommand());
        String log = Files.readString(dir.resolve("hbase.log"));
        assertTrue(log.contains("GET " + hbase.url() + "/status/cluster"), log);
        assertTrue(log.contains("logged_table"), log);
    }

    @Test
    void aNestedCallReturnsTheCalledOperationsRowsAsItems() throws Exception {
        hbase.table("nested_t", "cf");
        List<String> names = new ArrayList<>();
        run(new Operation() {
            public String getName() {
                return "caller";
            }

            public void execute(ExecutionContext context) throws HBaseException {
                for (RequestContext row : context.call(new ListTablesCommand(), context.getInput()))
                    if (row.getValue("name").startsWith("nested_")) names.add(row.getValue("name"));
            }
        });
        assertEquals(List.of("nested_t"), names);
    }

    @Test
    void itemRules() throws Exception {
        RssItemAdapter item = new RssItemAdapter(new AttributeItem(), true);
        item.setValue("TableName", "t");
        item.addValue("cols", "a");
        item.addValue("cols", "b");
        assertEquals("t", item.getValue("tablename"));
        assertEquals(2, item.getValueCount("COLS"));
        assertEquals("b", item.getValue("cols", 1));
        assertEquals("b", item.getValue("cols#2"));
        item.removeValue("*");
        assertEquals(0, item.getNames().length);
        assertThrows(ItemReadOnlyException.class, () -> new RssItemAdapter(new AttributeItem()).setValue("a", "b"));

        RssItemAdapter ordered = new RssItemAdapter(new AttributeItem(), true);
        ordered.setOrdered(true);
        // an ordered item keeps the order of the names set after all were removed
        ordered.addValue("old", "1");
        ordered.removeValue("*");
        ordered.addValue("z", "1");
        ordered.addValue("a", "2");
        assertArrayEquals(new String[] {"z", "a"}, ordered.getNames());
        HBaseException e = assertThrows(HBaseException.class, () -> item.copyFrom(ordered));
        assertEquals("You can only copy from similar items.", e.getMessage());
    }

    @Test
    void brokenProtobufIsAnError() {
        // a row field whose length runs past the end, and a row without its required key
        assertThrows(com.google.protobuf.InvalidProtocolBufferException.class, () -> RestMessages.CellSet.parseFrom(new byte[] {0x0A, 0x05, 0x0A}));
        assertThrows(com.google.protobuf.UninitializedMessageException.class, () -> RestMessages.CellSet.parseFrom(new byte[] {0x0A, 0x00}));
    }
}
