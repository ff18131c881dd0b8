package PelmeDex;

class IgnoredQueryCommand extends SqlCommand {
  @Override
  public ResultCursor executeQuery() throws Exception {
    MetadataProvider metadata = getMetadata();
    if (metadata instanceof CatalogMetadataProvider) {
      try {
        CatalogMetadataProvider meta = (CatalogMetadataProvider)metadata;
        UseStatement useStatement = this.statement.getUseStatement();
        if (useStatement != null)
          meta.setCatalog(useStatement.getDatabaseName()); 
      } catch (HBaseException e) {
        if (!Errors.isIgnorable((Exception) e))
          throw e; 
        this.logger.log(0, LogTypes.STATEMENT, "Query Ignored: \"{0}\". {1}", new Object[] { this.statement.getText(), ErrorText.format(e) });
      } 
    } else {
      this.logger.log(0, LogTypes.STATEMENT, "Query Ignored: \"{0}\". ", new Object[] { this.statement.getText() });
    } 

    return (new EmptyResultBuilder(this.connection, null)).withRowCount(0).build();
  }
}
