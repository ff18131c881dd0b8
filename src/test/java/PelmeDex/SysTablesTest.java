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

    static SelectStatement select(String table, ConverterSpec where, ConverterSpec... items) {
        return SqlExecutorsTest.select(new TableReference(null, null, table, null), -1, where, items);
    }

    static List<List<Object>> run(SelectStatement statement) throws Exception {
        SysTableMetadata executor = new SysTableMetadata();
        executor.setConnection(connection);
        executor.setCommand(new Query(statement));
        return SqlExecutorsTest.rows(executor.executeCommand());
    }

    static ColumnEntry col(String name) {
        return new ColumnEntry(null, name, null);
    }

    static ValueExpression text(String value) {
        return new ValueExpression(new Value(ValueKind.STRING, value));
    }

    static FunctionCall fn(String name, ConverterSpec... args) {
        TypedList<ConverterSpec> arguments = new TypedList<>();
        arguments.addAll(Arrays.asList(args));
        return new FunctionCall(name, arguments);
    }

    static ConverterSpec in(String column, String... values) {
        ConverterSpec[] list = new ConverterSpec[values.length];
        for (int i = 0; i < values.length; i++) list[i] = text(values[i]);
        return new ComparisonSpec(col(column), "IN", new ValueListSpec(list));
    }

    @Test
    void sysTablesAndSysTableColumnsGiveTheHBaseTablesAndTheirColumns() throws Exception {
        assertEquals(List.of(Arrays.asList(null, null, "people", "TABLE"), Arrays.asList(null, null, "pets", "TABLE")),
            run(select("sys_tables", null, col("*"))));
        assertEquals(List.of(List.of("RowKey", "string", true, 1), List.of("f:age", "int", false, 2), List.of("f:name", "string", false, 3),
            List.of("f:weight", "double", false, 4)),
            run(select("sys_tablecolumns", in("TableName", "pets"), col("ColumnName"), col("DataTypeName"), col("IsKey"), col("Ordinal"))));
        assertEquals(List.of(List.of("people", "RowKey", 1), List.of("pets", "RowKey", 1)),
            run(select("sys_primarykeys", null, col("TableName"), col("ColumnName"), col("KeySeq"))));
        Exception e = assertThrows(HBaseException.class, () -> run(select("sys_tables", in("Nope", "x"), col("TableName"))));
        assertEquals("The column [Nope] was not found.", e.getMessage());
    }

    @Test
    void sysConnectionPropsGivesTheCatalogueWithTheConnectionsValues() throws Exception {
        assertEquals(214, run(select("sys_connection_props", null, col("*"))).size());
        assertEquals(256, connection.getConnectionState().getUsage() & 256, "the use of sys_connection_props is noted");
        String port = hbase.url().substring(hbase.url().lastIndexOf(':') + 1);
        assertEquals(List.of(List.of("Password", "", "secret"), List.of("Port", "8080", port)),
            run(select("sys_connection_properties", in("Name", "Port", "Password"), col("Name"), col("Default"), col("Value"))));
    }

    @Test
    void entityFrameworkFunctionsNameTheTypeAndGiveItsScale() throws Exception {
        assertEquals(List.of(Arrays.asList("RowKey", "varchar", null), List.of("f:age", "int", 0), Arrays.asList("f:name", "varchar", null),
            Arrays.asList("f:weight", "float", null)),
            run(select("sys_tablecolumns", in("TableName", "pets"), col("ColumnName"), fn("_EF_DATA_TYPE_", col("DataType")),
                fn("_EF_GET_SCALE_", col("DataType")))));
        SqlFunction dataType = new SysTableMetadata().new DataTypeFunction();
        assertEquals(List.of("real", "decimal", "varchar"), List.of(dataType.evaluate(null, new Object[] {Types.REAL}),
            dataType.evaluate(null, new Object[] {"3"}), dataType.evaluate(null, new Object[] {null})));
    }

    @Test
    void metaSqlBuilderRewritesTheSchemaQueriesOntoTheSysTables() throws Exception {
        MetaSqlBuilder builder = new MetaSqlBuilder(connection);
        for (String view : new String[] {"TABLES", "VIEWS", "TABLECOLUMNS", "VIEWCOLUMNS", "PROCEDURES", "FUNCTIONS", "PROCEDUREPARAMETERS",
                "FUNCTIONPARAMETERS", "CONSTRAINTS", "CHECKCONSTRAINTS", "CONSTRAINTCOLUMNS", "VIEWCONSTRAINTCOLUMNS", "FOREIGNKEYCONSTRAINTS",
                "FOREIGNKEYS", "VIEWCONSTRAINTS", "VIEWFOREIGNKEYS"}) {
            assertTrue(builder.rewriteQuery("SELECT * FROM ASYS_" + view).contains("FROM sys_"), view);
        }
        assertEquals("SELECT * FROM people", builder.rewriteQuery("SELECT * FROM people"));
        assertEquals("SELECT REPLACE(CONCAT('[',CatalogName, '][' ,SchemaName, '][' ,TableName,']'), '[]', '') AS Id, TableName, CatalogName,"
            + " SchemaName  FROM sys_tables WHERE TableType IN ('TABLE')", builder.rewriteQuery("select * from asys_tables"));
        // a foreign key of a view, as one of a table: its own column is FromColumnId, the one it refers to ToColumnId
        assertEquals(builder.rewriteQuery("SELECT * FROM ASYS_FOREIGNKEYS"),
            builder.rewriteQuery("SELECT * FROM ASYS_VIEWFOREIGNKEYS").replace("AS Ordinal", "as Ordinal"));

        // ASYS_TABLES as the statement model holds it
        ConverterSpec id = new ColumnExpression(null, "Id", "Id", fn("REPLACE", fn("CONCAT", text("["), col("CatalogName"), text("]["),
            col("SchemaName"), text("]["), col("TableName"), text("]")), text("[]"), text("")));
        assertEquals(List.of(List.of("[people]", "people"), List.of("[pets]", "pets")),
            run(select("sys_tables", in("TableType", "TABLE"), id, col("TableName"))));
        assertEquals(List.of(), run(select("sys_foreignkeys", in("ForeignKeyType", "FOREIGNKEY_TYPE_IMPORT"), col("ForeignKeyName"))));
    }
}
