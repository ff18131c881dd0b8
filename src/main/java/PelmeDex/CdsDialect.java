package PelmeDex;

/**
 * Class for the CDS client dialect
 */
public class CdsDialect extends SqlDialect {
    /**
     * Constructs the dialect.
     */
    public CdsDialect(DialectContext context) {
        // Creates the dialect for the given context.
        super(context);
    }


    /**
     * Returns the type of the dialect configuration.
     */
    @Override
    public String getDialectName() {
        return "CDS";
    }


    /**
     * Configures the dialect.
     * @param cacheDialect True if the dialect is being retrieved from the cache
     */
    @Override
    protected void configure(boolean cacheDialect)
            throws Exception {
        // Configure the common features
        super.configure(cacheDialect);

        // Enable all of the optional features
        enableCdsOptions();

    }
    //******************************************************************************
    // Helper Methods
    //******************************************************************************

    /**
     * Returns true if the specified class name refers to the
     * CDS JDBC driver.
     */
    public static boolean isCdsDriver(String className) {
        // Null or empty names give false. Any name containing "CDS" in any case matches.
        return (!StringUtil.isEmpty(className)
                && (StringUtil.containsIgnoreCase(className, "CDS")
                || StringUtil.containsIgnoreCase(className, "cdata.jdbc.cds.CDSDriver")));
    }


    /**
     * Sets the optional features for CDS.
     */
    private void enableCdsOptions() {
        // A fresh settings object is created on every configure, including when the dialect comes
        // from the cache.
        settings = createSettings();
        settings.enabled = true;
    }

}
