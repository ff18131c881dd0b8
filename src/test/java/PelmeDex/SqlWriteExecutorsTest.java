package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The executors that write rows: INSERT (one row, INSERT ... SELECT, batches) and updategrams, against the HBase REST stand-in. */
class SqlWriteExecutorsTest {

    static HBaseRestStandIn hbase;
    static HBaseSqlConnection connection;
    static final Map<String, String> COPIED = Map.of("s1", "ns1", "s2", "ns2", "s3", "ns3");
    static final Map<String, HBaseRestStandIn.Table> tables = new TreeMap<>();

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        connection = new HBaseSqlConnection(HBaseScanTest.settings(hbase));
        for (String table : new String[] {"src", "copy", "batch", "bulk", "general", "gram"}) tables.put(table, hbase.table(table, "f"));
        for (String key : new String[] {"s1", "s2", "s3"}) tables.get("src").put(key, "f:nick", 100, ("n" + key).getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    /** Runs the SQL text with the parameters (name, value, ...): the rows it affected. */
    static int sql(HBaseSqlConnection connection, String text, String... parameters) throws Exception {
        ParameterList values = new ParameterList();
        for (int i = 0; i < parameters.length; i += 2) values.add(new Parameter(parameters[i], parameters[i + 1]));
        return new SqlCommandBuilder().create(connection, 0, text).execute(values).getAffectedRows();
    }

    /** The table's rows in HBase: key -> f:name. */
    static Map<String, String> names(String table) {
        Map<String, String> names = new TreeMap<>();
        tables.get(table).rows.forEach((key, cells) -> names.put(key, cells.containsKey("f:name")
            ? new String(cells.get("f:name").firstEntry().getValue(), StandardCharsets.UTF_8) : null));
        return names;
    }

    @Test
    void insertWritesOneRowAndInsertSelectTheRowsOfTheSelectUnderTheInsertsColumns() throws Exception {
        assertEquals(1, sql(connection, "INSERT INTO copy (RowKey, [f:name]) VALUES ('c0', 'cat')"));
        assertEquals(3, sql(connection, "INSERT INTO copy (RowKey, [f:name]) SELECT RowKey, [f:nick] FROM src"));
        Map<String, String> expected = new TreeMap<>(COPIED);
        expected.put("c0", "cat");
        assertEquals(expected, names("copy"));
    }

    @Test
    void parameterisedInsertsKeptInTheBulkTableAreWrittenAsOneBatchWhoseLastKeyIsTheScopeIdentity() throws Exception {
        for (String key : new String[] {"b1", "b2", "b3"}) {
            assertEquals(1, sql(connection, "INSERT INTO [batch#TEMP] (RowKey, [f:name]) VALUES (@key, @name)", "@key", key, "name", "n" + key));
        }
        assertEquals(Map.of(), names("batch"));
        assertEquals(3, sql(connection, "INSERT INTO batch SELECT * FROM [batch#TEMP]"));
        assertEquals(Map.of("b1", "nb1", "b2", "nb2", "b3", "nb3"), names("batch"));

        ScopeIdentityExecutor scopeIdentity = new ScopeIdentityExecutor();
        scopeIdentity.setConnection(connection);
        scopeIdentity.setCommand(new Query(SqlExecutorsTest.select(null, -1, null, new FunctionCall("SCOPE_IDENTITY", new TypedList<>()))));
        assertEquals(List.of(List.of("b3")), SqlExecutorsTest.rows(scopeIdentity.executeCommand()));
    }

    @Test
    void insertSelectSendsBatchSizeRowsAtATimeFromTheBulkTableOrAsParameterisedInserts() throws Exception {
        ConnectionSettings settings = HBaseScanTest.settings(hbase);
        settings.set("BatchSize", "1");
        HBaseSqlConnection batches = new HBaseSqlConnection(settings);
        assertEquals(3, sql(batches, "INSERT INTO bulk (RowKey, [f:name]) SELECT RowKey, [f:nick] FROM src"));
        assertEquals(COPIED, names("bulk"));
        // General: batches of parameterised INSERTs, the parameters of each let go once it is queued
        settings.set("BatchSize", "2");
        settings.set("BatchOperationMode", "General");
        assertEquals(3, sql(batches, "INSERT INTO general (RowKey, [f:name]) SELECT RowKey, [f:nick] FROM src"));
        assertEquals(COPIED, names("general"));
    }

    static int updategram(String xml) throws Exception {
        UpdategramHandler handler = new UpdategramHandler();
        handler.setConnection(connection);
        handler.setCommand(new Query(xml, null));
        return handler.executeCommand().getAffectedRows();
    }

    @Test
    void anUpdategramInsertsUpdatesAndDeletesAndCountsTheRowsOfAllItsSyncBlocks() throws Exception {
        for (String key : new String[] {"k1", "k2"}) tables.get("gram").put(key, "f:name", 100, "old".getBytes(StandardCharsets.UTF_8));
        assertEquals(4, updategram("<ROOT xmlns:updg='urn:schemas-microsoft-com:xml-updategram'>"
            + "<updg:sync><updg:before><gram updg:id='x' RowKey='k1'/><gram updg:id='y' RowKey='k2'/></updg:before>"
            + "<updg:after><gram updg:id='x' RowKey='k1' f:name='z'/><gram updg:id='w' RowKey='k4' f:name='d'/></updg:after></updg:sync>"
            + "<updg:sync><updg:after><gram RowKey='k3' f:name='c'/></updg:after></updg:sync></ROOT>"), "the batch of the first block runs once");
        assertEquals(Map.of("k1", "z", "k3", "c", "k4", "d"), names("gram"));
        // an after row that only repeats its before values (the key aside) sets them all again
        assertEquals(1, updategram("<ROOT><updg:sync><updg:before><gram RowKey='k3' f:name='c'/></updg:before>"
            + "<updg:after><gram f:name='c'/></updg:after></updg:sync></ROOT>"));

        HBaseException e = assertThrows(HBaseException.class, () -> updategram("<ROOT><updg:sync><updg:after><gram RowKey='k5'/></updg:after></updg:sync>"
            + "<updg:sync><updg:before><gram RowKey='k9'/></updg:before></updg:sync></ROOT>"));
        assertEquals("Updategrams error: Sync[2]: The row [k9] does not exist.", e.getMessage());
    }
}
