package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The system tables answered by SysTableMetadata, its Entity Framework functions, and MetaSqlBuilder's schema queries. */
class SysTablesTest {

    static HBaseRestStandIn hbase;
    static HBaseSqlConnection connection;

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        ConnectionSettings settings = HBaseScanTest.settings(hbase);
        settings.set("Password", "secret");
        connection = new HBaseSqlConnection(settings);
        HBaseRestStandIn.Table pets = hbase.table("pets", "f");
        String[][] cells = {{"f:name", "rex"}, {"f:age", "3"}, {"f:weight", "2.5"}};
        for (String[] cell : cells) pets.put("p1", cell[0], 100, cell[1].getBytes(StandardCharsets.UTF_8));
        hbase.table("people", "f").put("k1", "f:name", 100, "ann".getBytes(StandardCharsets.UTF_8));
        connection.getTableCache().refresh("peo%", true); // SHOW TABLES LIKE 'peo%': the metadata still lists every table
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    /** The SELECT text run through SysTableMetadata. */
    static ResultReader execute(String sql) throws Exception {
        return execute(connection, sql);
    }

    static ResultReader execute(HBaseSqlConnection connection, String sql) throws Exception {
        SysTableMetadata executor = new SysTableMetadata();
        executor.setConnection(connection);
        executor.setCommand(new Query(sql, SelectReader.read(new HBaseReader(sql), null)));
        return executor.executeCommand();
    }

    static List<List<Object>> run(String sql) throws Exception {
        return SqlExecutorsTest.rows(execute(sql));
    }

    @Test
    void sysTablesAndSysTableColumnsGiveTheHBaseTablesAndTheirColumns() throws Exception {
        assertEquals(List.of(Arrays.asList(null, null, "people", "TABLE"), Arrays.asList(null, null, "pets", "TABLE")),
            run("SELECT * FROM sys_tables"));
        assertEquals(List.of(List.of("RowKey", "string", true, 1), List.of("f:age", "int", false, 2), List.of("f:name", "string", false, 3),
            List.of("f:weight", "double", false, 4)),
            run("SELECT ColumnName, DataTypeName, IsKey, Ordinal FROM sys_tablecolumns WHERE TableName IN ('pets')"));
        assertEquals(List.of(List.of("people", "RowKey", 1), List.of("pets", "RowKey", 1)),
            run("SELECT TableName, ColumnName, KeySeq FROM sys_primarykeys"));
        Exception e = assertThrows(HBaseException.class, () -> run("SELECT TableName FROM sys_tables WHERE Nope IN ('x')"));
        assertEquals("The column [Nope] was not found.", e.getMessage());
    }

    @Test
    void sysConnectionPropsGivesTheCatalogueWithTheConnectionsValues() throws Exception {
        assertEquals(214, run("SELECT * FROM sys_connection_props").size());
        assertEquals(256, connection.getConnectionState().getUsage() & 256, "the use of sys_connection_props is noted");
        for (String sql : new String[] {"SELECT t.TableName FROM sys_tables t JOIN sys_connection_props p ON t.TableName = p.Name",
            "SELECT p.Name FROM sys_connection_props p JOIN sys_tables t ON t.TableName = p.Name"}) {
            HBaseSqlConnection other = new HBaseSqlConnection(HBaseScanTest.settings(hbase));
            execute(other, sql);
            assertEquals(256, other.getConnectionState().getUsage() & 256, "noted wherever the table stands: " + sql);
        }
        String port = hbase.url().substring(hbase.url().lastIndexOf(':') + 1);
        assertEquals(List.of(List.of("Password", "", "secret"), List.of("Port", "8080", port)),
            run("SELECT Name, [Default], Value FROM sys_connection_properties WHERE Name IN ('Port', 'Password')"));
    }

    @Test
    void entityFrameworkFunctionsNameTheTypeAndGiveItsScale() throws Exception {
        assertEquals(List.of(Arrays.asList("RowKey", "varchar", null), List.of("f:age", "int", 0), Arrays.asList("f:name", "varchar", null),
            Arrays.asList("f:weight", "float", null)),
            run("SELECT ColumnName, _EF_DATA_TYPE_(DataType), _EF_GET_SCALE_(DataType) FROM sys_tablecolumns WHERE TableName IN ('pets')"));
        SqlFunction dataType = new SysTableMetadata().new DataTypeFunction();
        assertEquals(List.of("real", "decimal", "varchar"), List.of(dataType.evaluate(null, new Object[] {Types.REAL}),
            dataType.evaluate(null, new Object[] {"3"}), dataType.evaluate(null, new Object[] {null})));
    }

    @Test
    void metaSqlBuilderRewritesTheSchemaQueriesOntoTheSysTables() throws Exception {
        MetaSqlBuilder builder = new MetaSqlBuilder(connection);
        // each ASYS_ view, the number of rows its rewrite gives (HBase has no views, foreign keys or procedures)
        Object[] views = {"TABLES", 2, "VIEWS", 0, "TABLECOLUMNS", 6, "VIEWCOLUMNS", 6, "PROCEDURES", 0, "FUNCTIONS", 0, "PROCEDUREPARAMETERS", 0,
            "FUNCTIONPARAMETERS", 0, "CONSTRAINTS", 2, "CHECKCONSTRAINTS", 0, "CONSTRAINTCOLUMNS", 2, "VIEWCONSTRAINTCOLUMNS", 2,
            "FOREIGNKEYCONSTRAINTS", 0, "FOREIGNKEYS", 0, "VIEWCONSTRAINTS", 0, "VIEWFOREIGNKEYS", 0};
        for (int i = 0; i < views.length; i += 2) {
            assertEquals(views[i + 1], run(builder.rewriteQuery("select * from asys_" + views[i])).size(), (String) views[i]);
        }
        assertEquals("SELECT * FROM people", builder.rewriteQuery("SELECT * FROM people"));
        assertEquals(List.of(Arrays.asList("[people]", "people", null, null), Arrays.asList("[pets]", "pets", null, null)),
            run(builder.rewriteQuery("SELECT * FROM ASYS_TABLES")));
        assertEquals(Arrays.asList("[pets][f:age]", "[pets]", "f:age", 2, 1, "int", 0, 0, null, null, null, null, 0, "", "", "", "", "", "", 0),
            run(builder.rewriteQuery("SELECT * FROM ASYS_TABLECOLUMNS")).get(3));
        ColumnInfo[] columns = execute(builder.rewriteQuery("SELECT * FROM ASYS_TABLECOLUMNS")).getColumns();
        assertEquals(List.of("IsNullable", Types.VARCHAR, "DataType", Types.VARCHAR), // computed, not the sys table's BOOLEAN and INTEGER columns
            List.of(columns[4].getColumnLabel(), columns[4].getDataType(), columns[5].getColumnLabel(), columns[5].getDataType()));
        assertEquals(List.of(List.of("pk_people_RowKey", "[people][RowKey]"), List.of("pk_pets_RowKey", "[pets][RowKey]")),
            run(builder.rewriteQuery("SELECT * FROM ASYS_CONSTRAINTCOLUMNS")));
        // a foreign key of a view, as one of a table: its own column is FromColumnId, the one it refers to ToColumnId
        assertEquals(builder.rewriteQuery("SELECT * FROM ASYS_FOREIGNKEYS"),
            builder.rewriteQuery("SELECT * FROM ASYS_VIEWFOREIGNKEYS").replace("AS Ordinal", "as Ordinal"));
        // a join of two sys tables, its rows numbered as they come, in the order of ORDER BY
        assertEquals(List.of(List.of(2, "f:age"), List.of(3, "f:name"), List.of(4, "f:weight"), List.of(1, "RowKey")),
            run("SELECT _ROW_NUMBER_() AS n, c.ColumnName FROM sys_tablecolumns c INNER JOIN sys_tables t ON c.TableName = t.TableName"
                + " WHERE t.TableName = 'pets' ORDER BY c.ColumnName"));
    }
}
