/*
 * SQL dialect for CSV data sources. It keeps the base dialect's capabilities but turns on
 * statement restriction for schema and write statements, and it reports the dialect name
 * "CDataCSV". isCsvDriver matches any non-empty driver string that contains "csv" in any letter
 * case.
 */
package PelmeDex;

public class CsvDialect extends SqlDialect
{
    public CsvDialect(final DialectContext context) {
        super(context);
    }
    
    public static boolean isCsvDriver(final String driver) {
        return !StringUtil.isEmpty(driver) && (StringUtil.containsIgnoreCase(driver, "csv") || StringUtil.containsIgnoreCase(driver, "cdata.jdbc.csv.CSVDriver"));
    }
    
    @Override
    public DialectCapabilities getCapabilities() {
        final DialectCapabilities capabilities = super.getCapabilities();
        // With restrictStatements set, the five statement kinds listed below are flagged as
        // restricted for this dialect.
        capabilities.restrictStatements = true;
        capabilities.restrictedStatements = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
        return capabilities;
    }
    
    @Override
    public String getDialectName() {
        return "CDataCSV";
    }
}
