/*
 * Runs system-table queries through a ConnectionWrapper that mirrors the connection but forces
 * query passthrough off and function resolution disabled, and that adds two helper SQL functions.
 * run checks properties, prepares, resolves schemas and builds a query spec. createCursor rebuilds
 * the spec with the row limit and executes it through a metadata provider. That provider is the
 * wrapped MetadataAdapter or plain ConnectionMetadata depending on wrapperEnabled, which
 * resolveSchemas turns off for a bare SELECT * on one table. The wrapper and both providers are
 * created lazily and cached.
 */
package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SysTableMetadata extends QueryCommand {
  /**
   * Starts from the constructor argument (true by default) and may be switched off by
   * resolveSchemas. getMetadataProvider reads it on each call.
   */
  private boolean wrapperEnabled;
  private MetadataProvider plainMetadata;
  private MetadataProvider wrappedMetadata;
  private ConnectionWrapper wrapper;

  /**
   * Rule names passed to RuleSettings.of in applyRules to configure the rule engine for this
   * command.
   */
  public static final String[] rewriteRuleNames = new String[] {
    "ImplicitNaturalJoin",
    "TableExprWithQuery",
    "ConstantColumn",
    "Distinct",
    "SemiAntiJoinEXISTS",
    "CriteriaWithNot",
    "DistinctFrom",
    "Criteria",
    "MinimizeCriteria",
    "ResolveTableAlias",
    "FixUniqueAlias",
    "CriteriaInJoin",
    "OperationExpression",
    "AppendNestedQueryTableName",
    "FormulaAlias",
    "NestedJoin",
    "PredictTrue",
    "EquiInnerJoin",
    "StrExprOrderBy",
    "RemoveDistinctIfColumnUnique",
    "ConcatFlatten",
    "ReplaceAliasInGroupBy",
    "ReplaceAliasInOrderBy",
    "ReplaceAliasInHaving",
    "EmptyGroupBy",
    "WrapSubExpr",
    "DummyTable"
  };

  public SysTableMetadata(boolean enableWrapper) {
    super();
    this.wrapperEnabled = enableWrapper;
  }

  public SysTableMetadata() {
    this(true);
  }

  @Override
  public QuerySpec run() throws Exception {
    // running stays true only while these steps run; finally clears it even when a step throws.
    this.running = true;
    try {
      checkConnectionProperties();
      prepare();
      resolveSchemas();
      // This spec uses a row limit of 1 and is kept in querySpec, since run itself returns null;
      // createCursor later replaces it with one using maxRows.
      this.querySpec = new SimpleQuerySpec(getWrapper(), new QueryPlan(this.statement, 1));
    } finally {
      this.running = false;
    }
    return null;
  }

  @Override
  public boolean supportsBatch() {
    return false;
  }

  @Override
  public void applyRules(RuleEngine factory) throws Exception {
    RuleSettings settings = RuleSettings.of(rewriteRuleNames);
    RuleEngine.configure(factory, this.logger, settings);
  }

  @Override
  public void resolveSchemas() throws Exception {
    // With the wrapper on, a simple SELECT * only gets a resolver and turns the wrapper off, so
    // later cursors use plain ConnectionMetadata. Any other query also resolves and validates its
    // columns.
    if (this.wrapperEnabled) {
      this.metadata = getMetadata();
      SelectStatement hbaseSelect = this.statement.getSelect();
      if (isSimpleSelect(hbaseSelect)) {
        setResolver(SchemaResolver.create(this.statement, this));
        this.wrapperEnabled = false;
      } else {
        SchemaResolver resolver = SchemaResolver.create(this.statement, this);
        setResolver(resolver);
        resolveColumns();
        validate(this.statement);
      }
    } else {
      // When the source supports only catalogs or only schemas, ColumnFilterRewriter rewrites the
      // statement for one column. That column is SchemaName when only multiple catalogs are
      // supported and CatalogName when only multiple schemas are; both or neither means no
      // rewrite.
      if (this.connection.getBoolean(ConnectionProperty.SupportsOnlyCatalogOrSchema, false)) {
        boolean multiCatalog = this.connection.getBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
        boolean multiSchema = this.connection.getBoolean(ConnectionProperty.SupportsMultipleSchemas, false);
        String[] columnNames = null;
        if (multiCatalog && !multiSchema) {
          columnNames = new String[] { "SchemaName" };
        } else if (!multiCatalog && multiSchema) {
          columnNames = new String[] { "CatalogName" };
        }

        if (columnNames != null && columnNames.length > 0) {
          ColumnFilterRewriter rewriter = new ColumnFilterRewriter(columnNames);
          rewriter.rewrite(this.statement);
        }
      } 
      // Runs after any rewrite, so the base resolution sees the rewritten statement.
      super.resolveSchemas();
    } 
  }

  @Override
  public void checkConnectionProperties() throws Exception {
    super.checkConnectionProperties();
    TypedList<TableReference> tableRefs = TableRefCollector.collect(this.statement.getCommand());
    boolean containsSysConnectionProps = false;
    // Every table reference is checked case-insensitively against both spellings of the
    // connection-properties table; one match is enough.
    for (TableReference tr : tableRefs)
      containsSysConnectionProps |= (StringUtil.equalsIgnoreCase("sys_connection_properties", tr.getName()) || StringUtil.equalsIgnoreCase("sys_connection_props", tr.getName())); 
    // Usage is recorded once per call, and only when tracking is on.
    if (this.usageTracking && containsSysConnectionProps)
      this.connection.trackUsage(256, "SELECT SYS_CONNECTIONPROPS"); 
  }

  @Override
  public int getSystemTableType() {
    // Only SystemTableRef targets are classified here, by table name ignoring case. sys_sqlinfo,
    // sys_information and sys_connection_hierarchy give 0, the connection-properties tables give
    // 1, sys_options gives 4 and any other system table gives 6; other targets fall back to the
    // base class.
    if (this.statement.getTarget() instanceof SystemTableRef) {
      int systemTableType = 0;
      if (StringUtil.equalsIgnoreCase("sys_sqlinfo", this.statement.getSelect().getTableName()) || 
          StringUtil.equalsIgnoreCase("sys_information", this.statement.getSelect().getTableName()) || 
          StringUtil.equalsIgnoreCase("sys_connection_hierarchy", this.statement.getSelect().getTableName())) {
        systemTableType = 0;
      } else if (StringUtil.equalsIgnoreCase("sys_connection_properties", this.statement.getSelect().getTableName()) || 
        StringUtil.equalsIgnoreCase("sys_connection_props", this.statement.getSelect().getTableName())) {
        systemTableType = 1;
      } else if (StringUtil.equalsIgnoreCase("sys_options", this.statement.getSelect().getTableName())) {
        systemTableType = 4;
      } else {
        systemTableType = 6;
      } 
      return systemTableType;
    } 
    return super.getSystemTableType();
  }

  @Override
  protected Hashtable<String, TableInfo> loadTables(String catalog, String schema, String table, ArrayList<ColumnNode> columnRefs) throws Exception {
    // Columns are fetched even for an empty table name, but that result is dropped and an empty
    // map is returned.
    ColumnInfo[] columns = getMetadataProvider().getColumns(catalog, schema, table, null);
    Hashtable<String, TableInfo> result = new Hashtable<String, TableInfo>();
    // Keyed by lower-cased table name, matching lookups that lower-case the name.
    if (!StringUtil.isEmpty(table))
      result.put(table.toLowerCase(), new TableInfo(columns)); 
    return result;
  }

  @Override
  public ResultReader createCursor() throws Exception {
    // Builds a fresh plan with the command's maxRows, replacing the spec set by run. It executes
    // through whichever provider wrapperEnabled currently selects.
    QueryPlan plan = new QueryPlan(this.statement, this.maxRows);
    this.querySpec = new SimpleQuerySpec(getWrapper(), plan);
    return getMetadataProvider().execute(this.querySpec, this.parameters, this.options);
  }


  /**
   * Each kind is created on first use and cached; both can exist if wrapperEnabled changes between
   * calls.
   */
  private MetadataProvider getMetadataProvider() {
    if (this.wrapperEnabled) {
      if (this.wrappedMetadata == null)
        this.wrappedMetadata = createMetadata(true); 
      return this.wrappedMetadata;
    } 
    if (this.plainMetadata == null)
      this.plainMetadata = createMetadata(false); 
    return this.plainMetadata;
  }


  /**
   * Builds either a MetadataAdapter over a MetadataReader of the connection's metadata or plain
   * ConnectionMetadata. Either one is installed as the wrapper's override, so the provider created
   * last is the one the wrapper reports.
   */
  private MetadataProvider createMetadata(boolean wrapped) {
    ConnectionWrapper wrapper = getWrapper();
    MetadataProvider metaData;
    if (wrapped) {
      MetadataReader metaDataReader = new MetadataReader(wrapper, new ConnectionMetadata(this.connection));
      metaData = new MetadataAdapter(wrapper, metaDataReader);
      try {
        // An adapter whose initialize failed is still installed and returned.
        metaData.initialize();
      } catch (Exception exception) {
        // initialization failures are ignored
      }
    } else {
      metaData = new ConnectionMetadata(this.connection);
    } 
    wrapper.setOverrideMetadata(metaData);
    return metaData;
  }

  private ConnectionWrapper getWrapper() {
    // One wrapper per command, shared by run, createCursor and both metadata providers.
    if (this.wrapper == null)
      this.wrapper = new ConnectionWrapper(this.connection); 
    return this.wrapper;
  }

  /**
   * True only for a SELECT with exactly one column named "*", no joins, WHERE, GROUP BY or ORDER
   * BY, a negative row limit, and a first table that is its own parent.
   */
  private static boolean isSimpleSelect(SelectStatement hbaseSelect) {
    if (hbaseSelect.getJoinList().isEmpty() && !hbaseSelect.hasCriteria())
      if ((hbaseSelect.getGroupBy() == null || hbaseSelect.getGroupBy().size() == 0) && (hbaseSelect
        .getOrderBy() == null || hbaseSelect.getOrderBy().size() == 0))
        if (hbaseSelect.getFirstTable() != null && hbaseSelect.getFirstTable().getParent() == hbaseSelect.getFirstTable())
          if (hbaseSelect.getRowLimit() < 0 && hbaseSelect
            .getColumns().size() == 1 && "*".equals(hbaseSelect.getColumns().get(0).getName()))
            return true;  
    return false;
  }

  /**
   * Most calls go straight to the connection. The exceptions are a locally set override metadata,
   * QueryPassthrough read as "false", SourceResolvesFunctions as "Disable", a fixed query id, no
   * type map, default rule settings and its own function catalog.
   */
  class ConnectionWrapper implements ConnectionProvider {
    private ConnectionContext connection;
    private MetadataProvider overrideMetadata;
    private QueryInfo queryInfo;
    /**
     * getQueryId returns this key unchanged for every query.
     */
    private String queryIdKey = "Q-Id";
    private FunctionCatalog functions;

    public ConnectionWrapper(ConnectionContext connection) {
      this.connection = connection;
      // The catalog starts from the connection's functions plus defaults, then adds the two helper
      // functions. A registration failure is swallowed and the rest of the catalog stays in place.
      this.functions = new FunctionCatalog(this, connection.functions());
      this.functions.loadDefaults();
      try {
        this.functions.register(new DataTypeFunction());
        this.functions.register(new ScaleFunction());
      } catch (Exception exception) {}
    }

    @Override
    public MetadataProvider getOverrideMetadata() {
      // A provider set through setOverrideMetadata wins; otherwise the connection's override is
      // used.
      if (this.overrideMetadata != null)
        return this.overrideMetadata; 
      return this.connection.getOverrideMetadata();
    }

    @Override
    public MetadataProvider getBaseMetadata() {
      return this.connection.getBaseMetadata();
    }

    @Override
    public SessionInfo getSessionInfo() {
      return this.connection.getSessionInfo();
    }

    @Override
    public Session openSession(boolean requireTransaction) throws Exception {
      return this.connection.openSession(requireTransaction);
    }

    @Override
    public String getUrl() {
      return this.connection.getUrl();
    }

    @Override
    public String getUser() {
      return this.connection.getUser();
    }

    @Override
    public List<String> getWarnings() {
      return this.connection.getWarnings();
    }

    @Override
    public String getProperty(String name) {
      // Matched ignoring case, so any spelling of QueryPassthrough reads "false", both here and in
      // getBooleanProperty.
      if (StringUtil.equalsIgnoreCase("QueryPassthrough", name))
        return "false"; 
      return this.connection.getProperty(name);
    }

    @Override
    public boolean getBooleanProperty(String name, boolean defaultValue) {
      // Goes through getProperty above, so the QueryPassthrough override applies; a value that
      // fails to parse gives the default.
      try {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
      } catch (IllegalArgumentException e) {
        return defaultValue;
      } 
    }

    @Override
    public int getIntProperty(String name, int defaultValue) {
      return this.connection.getIntProperty(name, defaultValue);
    }

    @Override
    public Object getOption(ConnectionProperty optionCode) {
      return getOptionValue(optionCode);
    }

    @Override
    public String getOptionString(ConnectionProperty optionCode, String defaultValue) {
      // A String is returned as is and a String[] is joined with commas; any other type, or null,
      // gives the default.
      Object val = getOptionValue(optionCode);
      if (val instanceof String)
        return (String)val; 
      if (val instanceof String[])
        return StringUtil.join(",", (String[])val, true); 
      return defaultValue;
    }

    @Override
    public String[] getOptionArray(ConnectionProperty optionCode, String[] defaultValue) {
      Object val = getOptionValue(optionCode);
      if (val instanceof String[])
        return (String[])val; 
      return defaultValue;
    }

    @Override
    public boolean getOptionBoolean(ConnectionProperty optionCode, boolean defaultValue) {
      // Only a Boolean value counts. SourceResolvesFunctions, for example, yields the default
      // because its forced value is the String "Disable".
      Object val = getOptionValue(optionCode);
      if (val instanceof Boolean)
        return ((Boolean)val).booleanValue(); 
      return defaultValue;
    }

    @Override
    public int getOptionInt(ConnectionProperty optionCode, int defaultValue) {
      Object val = getOptionValue(optionCode);
      if (val instanceof Integer)
        return ((Integer)val).intValue(); 
      return defaultValue;
    }

    @Override
    public String getQueryId() {
      return this.queryIdKey;
    }

    @Override
    public String getProductName() {
      return this.connection.getProductName();
    }

    @Override
    public TypeMap getTypeMap() {
      return null;
    }

    @Override
    public InfoTable getTypeInfo() {
      return this.connection.getTypeInfo();
    }

    @Override
    public InfoTable getIdentifierRules() {
      return this.connection.getIdentifierRules();
    }

    @Override
    public InfoTable getKeywords() {
      return this.connection.getKeywords();
    }

    @Override
    public TableMetadata[] getTables(String catalog, String schema, String name) throws Exception {
      return this.connection.getTables(catalog, schema, name);
    }

    @Override
    public TableMetadata[] getViews(String catalog, String schema, String name) throws Exception {
      return this.connection.getViews(catalog, schema, name);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String name) throws Exception {
      return this.connection.getColumns(catalog, schema, name);
    }

    @Override
    public Object getOptionValue(ConnectionProperty optionCode) {
      // Every option accessor above goes through this method, so the forced value applies to all
      // of them.
      if (optionCode == ConnectionProperty.SourceResolvesFunctions)
        return "Disable"; 
      return this.connection.getOptionValue(optionCode);
    }

    @Override
    public QueryInfo getQueryInfoObject() {
      // Built once and cached; its override mirrors the forced SourceResolvesFunctions value.
      if (this.queryInfo != null)
        return this.queryInfo; 
      OptionOverrides info = new OptionOverrides(this, null, null);
      info.setOption(ConnectionProperty.SourceResolvesFunctions, "Disable");
      this.queryInfo = info;
      return this.queryInfo;
    }

    @Override
    public RuleSettings getSettings() {
      // Builds new settings from the defaults on each call, without using rewriteRuleNames.
      return RuleSettings.of(RuleSettings.DEFAULTS);
    }

    @Override
    public void setOptions(Options options) {
      this.connection.setOptions(options);
    }

    @Override
    public FunctionLookup getFunctions(AbstractQueryCommand query) {
      // A null query gets the whole catalog; otherwise forQuery gives a per-query view.
      if (query == null)
        return this.functions; 
      return this.functions.forQuery(query);
    }

    @Override
    public ResultConverter getResultConverter() throws Exception {
      return this.connection.getResultConverter();
    }

    @Override
    public Environment getEnvironment() {
      return this.connection.getEnvironment();
    }

    @Override
    public ConnectionState getConnectionState() {
      return this.connection.getConnectionState();
    }

    @Override
    public Object unwrap(Class iface) {
      return this.connection.unwrap(iface);
    }

    @Override
    public void logMessage(int level, LogCategory logType, String message, Object... arguments) {
      this.connection.logMessage(level, logType, message, arguments);
    }

    @Override
    public Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand query) throws Exception {
      return this.connection.getTableMetadata(query);
    }

    @Override
    public TransactionMode getTransactionMode() {
      return this.connection.getTransactionMode();
    }

    @Override
    public int getFetchSize() {
      return this.connection.getFetchSize();
    }

    @Override
    public ConnectionContext getWrappedConnection() {
      return this.connection.getWrappedConnection();
    }

    @Override
    public RowFilter getRowFilter() {
      return this.connection.getRowFilter();
    }

    void setOverrideMetadata(MetadataProvider overrideMetadata) {
      this.overrideMetadata = overrideMetadata;
    }
  }

  /**
   * SQL function _EF_DATA_TYPE_, which maps one integer type code to a type name.
   */
  public class DataTypeFunction extends SqlFunction {
    public DataTypeFunction() {
      super("_EF_DATA_TYPE_", 12, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
      checkArguments(args);
      // Null gives varchar, and so does 12, the default handed to toInt. Codes 6 and 8 both give
      // float, and any unlisted code gives varchar.
      if (isNull(args[0]))
        return "varchar"; 
      switch (this.converter.toInt(args[0], 12)) {
        case -6:
          return "tinyint";
        case -5:
          return "bigint";
        case -2:
          return "binary";
        case 3:
          return "decimal";
        case 4:
          return "int";
        case 5:
          return "smallint";
        case 6:
        case 8:
          return "float";
        case 7:
          return "real";
        case 12:
          return "varchar";
        case 16:
          return "bool";
        case 91:
          return "date";
        case 92:
          return "time";
        case 93:
          return "datetime";
        case 66647:
          return "uuid";
      } 
      return "varchar";
    }
  }

  /**
   * SQL function _EF_GET_SCALE_: null gives 0; otherwise it returns DataTypes.scaleOf of the
   * argument as an int, with 0 as the toInt default.
   */
  public class ScaleFunction extends SqlFunction {
    public ScaleFunction() {
      super("_EF_GET_SCALE_", 4, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0]))
        return Integer.valueOf(0); 
      return DataTypes.scaleOf(this.converter.toInt(args[0], 0));
    }
  }
}
