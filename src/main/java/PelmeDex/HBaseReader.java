/*
 * Wraps a ReaderDelegate built from SQL text, optionally with a schema, and forwards each token,
 * position, error and table-name call to it unchanged.
 */
package PelmeDex;

public final class HBaseReader implements TokenReader
{
  /**
   * Final and set once in a constructor, so the reader always works through the same delegate;
   * setText gives it new text rather than replacing it.
   */
  private final ReaderDelegate delegate;

  public HBaseReader(String sql)
  {
    delegate = new ReaderDelegate(sql);
  }

  public HBaseReader(String sql, ReaderSchema schema)
  {
    delegate = new ReaderDelegate(sql, schema);
  }

  public boolean hasNextToken()
  {
    return delegate.hasNextToken();
  }

  public Token peekToken()
      throws Exception
  {
    return delegate.peekToken();
  }

  public Token[] nextTokens(int max)
      throws Exception
  {
    return delegate.nextTokens(max);
  }

  public Token nextToken()
      throws Exception
  {
    return delegate.nextToken();
  }

  public Token currentToken()
      throws Exception
  {
    return delegate.currentToken();
  }

  public Exception getError(String message)
      throws Exception
  {
    return delegate.getError(message);
  }

  public void expect(String keyword)
      throws Exception
  {
    delegate.expect(keyword);
  }

  public void setText(String sql)
      throws Exception
  {
    delegate.setText(sql);
  }

  public int getPosition()
      throws Exception
  {
    return delegate.getPosition();
  }

  public int getTokenCount()
      throws Exception
  {
    return delegate.getTokenCount();
  }

  public void setMaxTokens(int maxTokens)
  {
    delegate.setMaxTokens(maxTokens);
  }

  public Token getFirstToken()
  {
    return delegate.getFirstToken();
  }

  public String getSchemaName()
  {
    return delegate.getSchemaName();
  }

  public String getTableName()
  {
    return delegate.getTableName();
  }

  /**
   * Named closeReader here but forwards to the delegate's close.
   */
  public void closeReader()
      throws Exception
  {
    delegate.close();
  }

  /**
   * Static, so it needs no reader instance; it passes the filter and schema to
   * ReaderDelegate.buildQuery and returns its query text.
   */
  public static String buildQuery(Value filter, ReaderSchema schema)
  {
    return ReaderDelegate.buildQuery(filter, schema);
  }

}
