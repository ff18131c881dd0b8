/*
 * Turns a query plan into a FilteredResultPlan. The prepared query's columns, criteria, order and
 * limit are copied in. Then the SELECT's columns and WHERE expressions are walked by a filter
 * builder that reports back to the same plan.
 */
package PelmeDex;

import java.util.Hashtable;

public class QueryResultBuilder implements ResultConverter {
  private ConnectionContext connection;

  @Override
  public ResultPlan getPlan(QueryPlan fetchSpec) throws Exception {
    // Wraps the raw plan in a query spec so it follows the same path as buildResult.
    SimpleQuerySpec resultSpec = new SimpleQuerySpec(this.connection, fetchSpec);
    return buildResult(resultSpec);
  }

  @Override
  public ResultPlan buildResult(QuerySpec source) throws Exception {
    QueryPlan fetchSpec = source.getQueryPlan();
    QueryPreparer rewriter = new QueryPreparer();
    rewriter.setConnection(this.connection);
    PreparedQuery preparedSpec = (PreparedQuery)rewriter.prepare(source);
    FilteredResultPlan resultWrapper = new FilteredResultPlan();
    resultWrapper.setColumns(preparedSpec.getColumns());
    resultWrapper.setCriteria(preparedSpec.getCriteria());
    resultWrapper.setOrder(preparedSpec.getOrder());
    resultWrapper.setLimit(preparedSpec.getLimit());
    SelectStatement hbaseSelect = fetchSpec.getStatement().getSelect();
    TableInfo tableDef = null;
    ApacheHBaseFilterBuilder filterRewriter = new ApacheHBaseFilterBuilder();
    filterRewriter.setConnectionProvider(this.connection);
    filterRewriter.setFilterListener(resultWrapper);
    // Shared by collectColumns and every buildFilterTree call below; the column collection runs
    // first.
    Hashtable columnTypeMap = new Hashtable<>();
    if (fetchSpec.getStatement().getSelect() != null) {
      // Table metadata is looked up at most once and reused for the criteria pass.
      if (tableDef == null)
        tableDef = lookupTableInfo(hbaseSelect); 
      filterRewriter.collectColumns(hbaseSelect, tableDef, null, columnTypeMap);
    } 
    if (fetchSpec.getStatement().getSelect().hasCriteria()) {
      if (tableDef == null)
        tableDef = lookupTableInfo(hbaseSelect); 
      TypedList<ColumnNode> whereColumns = fetchSpec.getStatement().getSelect().getWhereColumns();
      for (int i = 0; i < whereColumns.size(); i++) {
        filterRewriter.buildFilterTree(whereColumns.get(i).getExpression(), false, null, tableDef, columnTypeMap, null, false);
      } 
    } 
    // This runs last, so with UseSQLFiltering on, the status ends as None whatever the filter pass
    // set.
    if (this.connection.getBooleanProperty("UseSQLFiltering", false))
      resultWrapper.setStatus(ConditionStatus.None); 
    return resultWrapper;
  }

  private TableInfo lookupTableInfo(SelectStatement hbaseSelect) throws HBaseException {
    try {
      Hashtable<String, TableInfo> tableInfo = this.connection.getTableMetadata(hbaseSelect);
      // Metadata is keyed by lower-cased table name, and an unknown table yields null; any failure
      // is wrapped.
      return tableInfo.get(hbaseSelect.getTableName().toLowerCase());
    } catch (Exception e) {
      throw Errors.wrap(e);
    } 
  }

  @Override
  public ResultPlan emptyResult(QueryPlan spec) throws Exception {
    // Only the status is set, to None; no columns, criteria, order or limit are set.
    FilteredResultPlan resultWrapper = new FilteredResultPlan();
    resultWrapper.setStatus(ConditionStatus.None);
    return resultWrapper;
  }

  @Override
  public void setConnection(ConnectionContext conn) {
    this.connection = conn;
  }
}
