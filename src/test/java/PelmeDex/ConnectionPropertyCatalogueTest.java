package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConnectionPropertyCatalogueTest {

    static List<String> names(ConnectionPropertyProvider provider) {
        String[] properties = provider.getProperties();
        String[] names = new String[properties.length / 19];
        for (int i = 0; i < names.length; i++) names[i] = properties[i * 19];
        return Arrays.asList(names);
    }

    @Test
    void everyTableHoldsWholeProperties() {
        ConnectionPropertyProvider[] tables = {
            ConnectionPropertyMetadata.INSTANCE, PropertyMetadata.INSTANCE, HBaseConnectionProperties.instance,
            HBaseConnectionProperties2.INSTANCE, HBaseConnectionProperties3.instance, HBaseConnectionProperties5.instance,
            HBaseConnectionProperties6.INSTANCE, HBaseProperties.INSTANCE, HBasePropertyInfo.INSTANCE,
            HBasePropertyMetadata.INSTANCE };
        for (ConnectionPropertyProvider table : tables) {
            String[] properties = table.getProperties();
            assertEquals(0, properties.length % 19, table.getClass().getSimpleName());
            for (int i = 0; i < properties.length; i += 19) {
                // the key (entry 15) repeats the name: no property is cut in two
                assertEquals(properties[i], properties[i + 15], table.getClass().getSimpleName() + " at " + i);
            }
            assertSame(properties, table.getProperties());
        }
    }

    @Test
    void mergedCatalogueHoldsRowsOfBothEditions() {
        List<String> names = names(ConnectionPropertyMetadata.INSTANCE);
        assertEquals(214, names.size());
        // JDBC edition rows and ODBC/Oracle/ADO.NET edition rows
        assertTrue(names.containsAll(List.of("UseConnectionPooling", "PoolMaxSize", "ConnectionLifeTime")));
        assertTrue(names.containsAll(List.of("CacheProvider", "DefaultDomain", "IncludeDualTable", "MapToWVarchar",
            "MaximumColumnSize", "UpperCaseIdentifiers")));
        String[] properties = ConnectionPropertyMetadata.INSTANCE.getProperties();
        int proxy = names.indexOf("ProxyAutoDetect") * 19;
        String os = System.getProperty("os.name");
        assertEquals(os.contains("Unix") ? "False" : "True", properties[proxy + 3]);
    }
}
