package PelmeDex;

public final class HBaseReader implements DataReader
{
  private final ReaderDelegate delegate;

  public HBaseReader(String connStr)
  {
    delegate = new ReaderDelegate(connStr);
  }

  public HBaseReader(String connStr, ReaderSchema schema)
  {
    delegate = new ReaderDelegate(connStr, schema);
  }

  public boolean hasNextRow()
  {
    return delegate.hasNextRow();
  }

  public DataRow nextRow()
      throws Exception
  {
    return delegate.nextRow();
  }

  public DataRow[] nextRows(int max)
      throws Exception
  {
    return delegate.nextRows(max);
  }

  public DataRow peekRow()
      throws Exception
  {
    return delegate.peekRow();
  }

  public DataRow currentRow()
      throws Exception
  {
    return delegate.currentRow();
  }

  public Exception getError(String query)
      throws Exception
  {
    return delegate.getError(query);
  }

  public void openQuery(String query)
      throws Exception
  {
    delegate.openQuery(query);
  }

  public void runQuery(String query)
      throws Exception
  {
    delegate.runQuery(query);
  }

  public int getRowCount()
      throws Exception
  {
    return delegate.getRowCount();
  }

  public int getColumnCount()
      throws Exception
  {
    return delegate.getColumnCount();
  }

  public void setMaxRows(int maxRows)
  {
    delegate.setMaxRows(maxRows);
  }

  public DataRow getMetaRow()
  {
    return delegate.getMetaRow();
  }

  public String getSchemaName()
  {
    return delegate.getSchemaName();
  }

  public String getTableName()
  {
    return delegate.getTableName();
  }

  public void closeReader()
      throws Exception
  {
    delegate.close();
  }

  public static String buildQuery(Value filter, ReaderSchema rs)
  {
    return ReaderDelegate.buildQuery(filter, rs);
  }

}
