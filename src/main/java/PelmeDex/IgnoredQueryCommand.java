/*
 * Treats a statement as ignored rather than executed and returns a result with zero affected rows.
 * With a catalog-aware metadata provider, a USE statement switches the catalog; ignorable errors
 * from that switch are logged with their message and others are rethrown. Other providers only log
 * the SQL text.
 */
package PelmeDex;

class IgnoredQueryCommand extends SqlCommand {
  @Override
  public ResultReader execute() throws Exception {
    MetadataProvider metadata = getMetadata();
    if (metadata instanceof CatalogMetadataProvider) {
      try {
        CatalogMetadataProvider meta = (CatalogMetadataProvider)metadata;
        UseStatement useStatement = this.command.getUseStatement();
        if (useStatement != null)
          meta.setCatalog(useStatement.getDatabaseName()); 
      } catch (HBaseException e) {
        if (!Errors.isIgnorable(e))
          throw e; 
        this.connection.logMessage(0, LogCategory.STATEMENT, "Query Ignored: \"{0}\". {1}", new Object[] { this.command.getSqlText(), ErrorCodeException.messageOf(e) });
      } 
    } else {
      this.connection.logMessage(0, LogCategory.STATEMENT, "Query Ignored: \"{0}\". ", new Object[] { this.command.getSqlText() });
    } 

    return (new ResultBuilder(this.connection, null)).setAffectedRows(0).build();
  }
}
