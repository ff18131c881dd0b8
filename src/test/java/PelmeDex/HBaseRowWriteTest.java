package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE, UPSERT and DELETE through RowModifyCommand, and schema discovery, against the HBase REST stand-in. */
class HBaseRowWriteTest {

    static HBaseRestStandIn hbase;
    static HBaseSqlConnection connection;

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        connection = new HBaseSqlConnection(HBaseScanTest.settings(hbase));
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    static List<Map<String, String>> run(Operation operation, Object query, String... inputs) throws HBaseException {
        return HBaseScanTest.run(HBaseScanTest.settings(hbase), new Object[] {"query", query, "metadata", connection}, operation, inputs);
    }

    static List<Map<String, String>> write(AbstractQueryCommand statement) throws HBaseException {
        return run(new RowModifyCommand(), new Query(statement));
    }

    static InsertStatement sql(String text) throws Exception {
        return text.startsWith("UPSERT") ? new UpsertStatement(new HBaseReader(text), null) : new InsertStatement(new HBaseReader(text), null);
    }

    static Map<String, String> get(String table, String key) throws HBaseException {
        List<Map<String, String>> rows = run(new RowGetHandler(), null, "TableName", table, "rowkey", key);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static ConverterSpec keys(String... keys) {
        ConverterSpec[] values = new ConverterSpec[keys.length];
        for (int i = 0; i < keys.length; i++) values[i] = new ValueExpression(new Value(ValueKind.STRING, keys[i]));
        return new ComparisonSpec(new ColumnEntry(null, "RowKey", null), keys.length == 1 ? "=" : "IN",
            keys.length == 1 ? values[0] : new ValueListSpec(values));
    }

    static HBaseRestStandIn.Table table(String name, String... rows) {
        HBaseRestStandIn.Table table = hbase.table(name, "f");
        for (int i = 0; i < rows.length; i += 3) table.put(rows[i], rows[i + 1], 100 + i, rows[i + 2].getBytes(StandardCharsets.UTF_8));
        return table;
    }

    @Test
    void insertWritesTheRowAndAKeyTakenIsRefused() throws Exception {
        table("ins", "k0", "f:name", "old");
        List<Map<String, String>> result = write(sql("INSERT INTO ins (RowKey, [f:name], [f:n]) VALUES ('k1', 'ann', 5)"));
        assertEquals(List.of(Map.of("@affectedrows", "1"), Map.of("success", "true")), result);
        assertEquals(Map.of("rowkey", "k1", "f:name", "ann", "f:n", "5"), get("ins", "k1"));
        HBaseException e = assertThrows(HBaseException.class, () -> write(sql("INSERT INTO ins (RowKey, [f:name]) VALUES ('k0', 'x')")));
        assertEquals("The row [k0] already exists.", e.getMessage());
        assertEquals("old", get("ins", "k0").get("f:name"));
    }

    @Test
    void updateChangesOnlyTheRowsOfTheWhereKeys() throws Exception {
        table("upd", "k1", "f:name", "a", "k2", "f:name", "b", "k3", "f:name", "c");
        TypedList<ColumnBinding> values = new TypedList<>();
        values.add(new ColumnBinding("f:name", new Value(ValueKind.STRING, "zed")));
        UpdateStatement update = new UpdateStatement(null, new TableReference(null, null, "upd", null), keys("k2"));
        update.setColumnValues(values);
        write(update);
        assertEquals(List.of("a", "zed", "c"), List.of(get("upd", "k1").get("f:name"), get("upd", "k2").get("f:name"), get("upd", "k3").get("f:name")));

        values.set(0, new ColumnBinding("f:name", new Value(ValueKind.STRING, "x")));
        update.applyOptions(keys("k1", "k3"));
        write(update);
        assertEquals(List.of("x", "zed", "x"), List.of(get("upd", "k1").get("f:name"), get("upd", "k2").get("f:name"), get("upd", "k3").get("f:name")));
    }

    @Test
    void upsertInsertsANewKeyAndUpdatesAnExistingOne() throws Exception {
        table("ups");
        write(sql("UPSERT INTO ups (RowKey, [f:name]) VALUES ('k1', 'new')"));
        assertEquals("new", get("ups", "k1").get("f:name"));
        write(sql("UPSERT INTO ups (RowKey, [f:name]) VALUES ('k1', 'again')"));
        assertEquals("again", get("ups", "k1").get("f:name"));
    }

    @Test
    void deleteRemovesTheRowAndAKeyNotThereIsNotFound() throws Exception {
        table("del", "k1", "f:name", "a", "k2", "f:name", "b");
        write(new DeleteStatement(null, new TableReference(null, null, "del", null), keys("k1")));
        assertNull(get("del", "k1"));
        assertNotNull(get("del", "k2"));
        HBaseException e = assertThrows(HBaseException.class,
            () -> write(new DeleteStatement(null, new TableReference(null, null, "del", null), keys("k1"))));
        assertEquals("hbase:notfound", e.getCode());
        assertEquals("The row [k1] does not exist.", e.getMessage());
    }

    @Test
    void aBatchWritesTheStoresRowsAndRecordsTheirKeysInLastResultInfo() throws Exception {
        table("batch");
        ColumnInfo[] columns = {new ColumnInfo("batch_rows", "RowKey", Types.VARCHAR, 0, null),
            new ColumnInfo("batch_rows", "f:name", Types.VARCHAR, 0, null)};
        MetadataStore store = connection.getMetadataStore();
        store.createTable(columns);
        for (String key : new String[] {"k1", "k2"}) {
            RequestContext row = new RssItemAdapter(new AttributeItem(), true);
            row.setValue("RowKey", key);
            row.setValue("f:name", "n" + key);
            store.storeRow("batch_rows", row);
        }
        InsertStatement insert = new InsertStatement(null);
        TableBinder.bind(insert, new TableReference(null, null, "batch", null));
        insert.setTableDefinition(new TableInfo(columns));
        write(insert);
        assertEquals("nk1", get("batch", "k1").get("f:name"));
        assertEquals("nk2", get("batch", "k2").get("f:name"));
        RequestContext[] last = store.loadRows("LastResultInfo");
        assertEquals(2, last.length);
        assertEquals(List.of("k2", "true", "1"), List.of(last[1].getValue("RowKey"), last[1].getValue("Success"), last[1].getValue("AffectedRows")));
    }

    static List<String> schema(String... inputs) throws HBaseException {
        List<String> columns = new ArrayList<>();
        for (Map<String, String> row : run(new PagedQueryExecutor(), null, inputs)) columns.add(row.get("columnname") + " " + row.get("systemdatatype"));
        return columns;
    }

    @Test
    void schemaDiscoveryGivesTheRowKeyAndTheSortedColumnsWithTheirTypes() throws Exception {
        table("disc", "r1", "f:b", "12", "r1", "f:name", "ann", "r1", "f:on", "true",
            "r2", "f:b", "3000000000", "r2", "f:Name", "x", "r2", "f:at", "2024-01-02 10:00:00", "r2", "f:x", "1.5",
            "r3", "f:at", "2024-01-03", "r3", "f:x", "7");
        assertEquals(List.of("RowKey string", "f:Name_1 string", "f:at datetime", "f:b long", "f:name string", "f:on bool", "f:x double"),
            schema("TableName", "disc"));
        assertEquals(List.of("RowKey string", "f:b int", "f:name string", "f:on bool"), schema("TableName", "disc", "RowScanDepth", "1"));
        assertEquals(List.of("RowKey string", "f:b string", "f:b_updatetime datetime", "f:name string", "f:name_updatetime datetime",
            "f:on string", "f:on_updatetime datetime"), schema("TableName", "disc", "RowScanDepth", "1", "TypeDetectionScheme", "None",
            "ExposeColumnTimestamp", "true"));

        ColumnInfo[] columns = connection.getColumnDefs(null, null, "disc");
        assertEquals(Types.BIGINT, new TableInfo(columns).getSqlType("f:b"));
        assertEquals("f:Name", new TableInfo(columns).getAttribute("f:Name_1", "other:sourcefield"));
    }

    @Test
    void aRowTrackerGivesCopiesOfItsKeysAndHasDataUntilItsRangeIsRead() throws Exception {
        RowTracker tracker = new RowTracker();
        assertFalse(tracker.hasData());
        Bounds segment = new Bounds();
        segment.start = new byte[] {1};
        segment.end = new byte[] {5};
        segment.last = new byte[] {3};
        segment.count = 2;
        tracker.mergeFrom(segment, true);
        tracker.getStartKey()[0] = 9;
        assertArrayEquals(new byte[] {1}, tracker.getStartKey());
        assertArrayEquals(new byte[] {5, 0}, tracker.getEndKey());
        assertTrue(tracker.hasData());
        segment.last = new byte[] {5};
        tracker.mergeFrom(segment, true);
        assertEquals(4, tracker.getCount());
        assertFalse(tracker.hasData());
        tracker.reset();
        assertEquals(0, tracker.getCount());
        assertTrue(tracker.hasRemaining());
    }
}
