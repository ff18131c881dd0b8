package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiblingConnectorsTest {

    @Test
    void driverChecksPickTheDialectOrConnector() throws Exception {
        assertInstanceOf(CsvDialect.class, SqlDialect.forName("cdata.jdbc.csv.CSVDriver"));
        assertInstanceOf(CsvDialect.class, SqlDialect.forName("CDataCSV"));
        assertInstanceOf(CdsDialect.class, SqlDialect.forName("cdata.jdbc.cds.CDSDriver"));
        assertInstanceOf(DynamicsCrmDialect.class, SqlDialect.forName("cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
        assertInstanceOf(DynamicsCrmDialect.class, SqlDialect.forName("DynamicsCRM"));
        assertNull(SqlDialect.forName("cdata.jdbc.apachehbase.ApacheHBaseDriver"));
        assertNull(SqlDialect.forName(null));
        assertTrue(SageIntacctConnector.isSageIntacctDriver("cdata.jdbc.sageintacct.SageIntacctDriver"));
        assertFalse(SageIntacctConnector.isSageIntacctDriver("cdata.jdbc.csv.CSVDriver"));
        assertTrue(ApacheKafkaDatabase.isKafkaDriver("cdata.jdbc.apachekafka.ApacheKafkaDriver"));
        assertFalse(ApacheKafkaDatabase.isKafkaDriver("cdata.jdbc.sageintacct.SageIntacctDriver"));
        assertFalse(ApacheKafkaDatabase.isKafkaDriver(null));
    }

    @Test
    void kafkaRewritesInsertReturningAndRestrictsAlterations(@TempDir Path dir) throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        settings.set("Logfile", dir.resolve("kafka.log").toString());
        ApacheKafkaDatabase kafka = new ApacheKafkaDatabase(settings);
        kafka.onConnect(false);
        assertTrue(kafka.parserSettings.alterEnabled);
        assertEquals("ALTER", kafka.parserSettings.grants[kafka.parserSettings.grants.length - 1]);
        for (String column : new String[] { "Id", "Offset", "Amount", "Timestamp", "Partition" })
            kafka.addColumns(new ColumnInfo("Orders", column, Types.VARCHAR, 0, null));
        kafka.addColumns(new ColumnInfo("Customers", "Name", Types.VARCHAR, 0, null));
        TableReference orders = new TableReference(null, "Kafka", "Orders", null);
        TypedList<ColumnExpression> returned = new TypedList<>();
        returned.add(new ColumnEntry(orders, "Offset", null));
        returned.add(new ColumnEntry(orders, "Partition", "P"));
        ReturningCommand insert = new ReturningCommand(null, returned);
        insert.setTableInfo(orders);
        assertEquals("SELECT [Id], [Amount], [Offset], [Partition] AS [P] FROM [Kafka].[Orders]",
                kafka.rewriteQuery(new CommandWrapper(insert)));

        FeatureSet features = new FeatureSet(63);
        assertEquals(3, kafka.applyColumnRestrictions(null, orders, features).features.flags);
        assertEquals(63, features.flags);
        assertTrue(Files.readString(dir.resolve("kafka.log"))
                .contains("[ApacheKafka.ALTER_DISABLED] The column data type/size/drop/name alteration are disabled."));
        // without the alteration flag (1) nothing is restricted
        assertEquals(62, kafka.applyColumnRestrictions(null, orders, new FeatureSet(62)).features.flags);
    }

    @Test
    void csvRestrictsStatementsCdsTurnsFeaturesOnSageIsCustom() throws Exception {
        DialectCapabilities csv = SqlDialect.forName("CDataCSV").getCapabilities();
        for (String sql : new String[] { "CREATE TABLE t (a INT)", "drop table t", "ALTER TABLE t ADD b INT", "INSERT INTO t VALUES (1)" })
            assertFalse(csv.allows(sql), sql);
        assertTrue(csv.allows("SELECT * FROM t"));
        assertTrue(SqlDialect.forName("CDS").getCapabilities().allows("INSERT INTO t VALUES (1)"));

        assertTrue(SqlDialect.forName("CDS").settings.enabled);
        assertFalse(SqlDialect.forName("CDataCSV").settings.enabled);

        DriverInfo info = new SageIntacctConnector(new ConnectorConfig()).getDriverInfo();
        assertTrue(info.isCustom);
        assertEquals("SageIntacct", info.name);
    }

    @Test
    void dynamicsCrmListsDataTypesFromTheConnection() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:")) {
            Vector types = SqlDialect.forName("DynamicsCRM", new DialectContext(h2)).getDataTypes();
            List<String> names = new ArrayList<>();
            for (Object type : types)
                names.add(((DataTypeInfo) type).typeName);
            assertEquals(List.of("VARCHAR", "CHAR", "BIT", "BINARY", "VARBINARY", "BIGINT", "INTEGER", "SMALLINT", "FLOAT",
                    "DOUBLE", "DECIMAL", "DATE", "TIME", "TimeZoneIndependent", "TIMESTAMP", "UUID"), names);
        }
        // without a connection the driver's UUID type is not offered
        assertEquals(15, SqlDialect.forName("DynamicsCRM").getDataTypes().size());
    }

    @Test
    void googleCloudStorageSettingsAndOAuthWrite() throws Exception {
        GoogleCloudConnection conn = new GoogleCloudConnection(null, null);
        conn.config("AccessKey=GOOG1KEY");
        conn.config("SecretKey=s3cret");
        assertEquals("GOOG1KEY", conn.config("AccessKey"));
        assertEquals("s3cret", conn.config("SecretKey"));
        ErrorCodeException e = assertThrows(ErrorCodeException.class, () -> conn.config("UseTransferAcceleration=true"));
        assertEquals(202, e.getCode());

        try (GoogleCloudStandIn google = new GoogleCloudStandIn()) {
            GoogleCloudConnection oauth = new GoogleCloudConnection(null, null);
            assertEquals("https://accounts.google.com/o/oauth2/token", oauth.config("OAuthTokenURL"));
            for (String s : new String[] { "UseOAuth=true", "OAuthTokenURL=" + google.tokenUrl(), "OAuthClientId=client",
                    "OAuthClientSecret=secret", "OAuthRefreshToken=refresh", "OAuthAccessToken=stale", "OAuthExpiresIn=0", "AccessKey=GOOG1KEY" })
                oauth.config(s);
            assertEquals("GOOG1KEY", oauth.config("AccessKey"));
            oauth.settings.path = "/bucket/notes.txt";
            byte[] data = "hello".getBytes(StandardCharsets.UTF_8);
            oauth.writeData(google.host(), google.port(), data, data.length, true);

            assertArrayEquals(data, google.objects.get("/bucket/notes.txt"));
            assertEquals("ya29.standin-1", oauth.config("OAuthAccessToken"));
            assertEquals("", oauth.getAccessKey());
        }
    }
}
