package PelmeDex;

public class CsvDialect extends BaseDialect
{
    public CsvDialect(final DialectContext context) {
        super(context);
    }
    
    public static boolean isCsvDriver(final String driver) {
        return !ConfigUtils.isNullOrEmpty(driver) && (ConfigUtils.containsIgnoreCase(driver, "csv") || ConfigUtils.containsIgnoreCase(driver, "cdata.jdbc.csv.CSVDriver"));
    }
    
    @Override
    public DialectCapabilities getCapabilities() {
        final DialectCapabilities capabilities = super.getCapabilities();
        capabilities.restrictStatements = true;
        capabilities.restrictedStatements = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
        return capabilities;
    }
    
    @Override
    public String getDialectName() {
        return "CDataCSV";
    }
}
