package PelmeDex;

public class SageIntacctConnector extends JdbcConnector
{

  /**
   * Constructor
   *
   * @param config - Configuration associated w/ this connector.
   */
  public SageIntacctConnector(ConnectorConfig config)
  {
    super(config);
  }

  /**
   * Determines if the Sage Intacct driver is being used for this connection
   *
   */
  public static boolean isSageIntacctDriver(String driver)
  {
    // An empty driver name never matches. Any driver name containing "sageintacct" does.
    return !StringUtil.isEmpty(driver) && (StringUtil.contains(driver, "sageintacct") || StringUtil.contains(driver, "cdata.jdbc.sageintacct.SageIntacctDriver"));
  }

  @Override
  public DriverInfo getDriverInfo()
  {
    DriverInfo info = super.getDriverInfo();
    // Marks the object returned by the base class as custom before handing it on.
    info.isCustom = true;
    return info;
  }

  @Override
  public String getDriverName() {
    return "SageIntacct";
  }
}
