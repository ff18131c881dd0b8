/*
 * Wraps a ResultReader and forwards each call to it unchanged, except getValue and getValueAt,
 * whose results first pass through sanitizeNumber. Cursor movement, column metadata and listener
 * registration all act on the wrapped reader. The wrapper keeps no state besides the reference to
 * the wrapped reader.
 */
package PelmeDex;

/**
 * Delegates to another cursor and replaces infinite and NaN Double and Float values with null.
 */
class NumericSafeDelegate implements ResultReader
{
    /**
     * Every call is forwarded to this reader, so it must be non-null before any method runs.
     */
    private ResultReader delegate;

    public NumericSafeDelegate(ResultReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean next() throws Exception
    {
        return this.delegate.next();
    }

    @Override
    public boolean isOpen() throws Exception
    {
        return this.delegate.isOpen();
    }

    @Override
    public boolean seek(int row) throws Exception
    {
        return this.delegate.seek(row);
    }

    @Override
    public void close() throws Exception
    {
        this.delegate.close();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return this.delegate.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception
    {
        return this.sanitizeNumber(this.delegate.getValue(column));
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception
    {
        return this.sanitizeNumber(this.delegate.getValueAt(column, sqlType));
    }

    @Override
    public int getRowCount()
    {
        return this.delegate.getRowCount();
    }

    @Override
    public int getPosition() throws Exception
    {
        return this.delegate.getPosition();
    }

    @Override
    public void setListener(CursorListener listener)
    {
        this.delegate.setListener(listener);
    }
    
    /**
     * A boxed Double or Float that is NaN or infinite becomes null. Finite values, other types and
     * null pass through unchanged. For example, 1.5 stays 1.5, while Double.NaN gives null.
     */
    private Object sanitizeNumber(Object value)
    {
        if(value instanceof Double)
        {
            final Double doubleValue = (Double)value;
            if(Double.isInfinite(doubleValue.doubleValue()) || Double.isNaN(doubleValue.doubleValue()))
            {
                value = null;
            }
        }
        else if(value instanceof Float)
        {
            final Float floatValue = (Float)value;
            if(Float.isInfinite(floatValue.floatValue()) || Float.isNaN(floatValue.floatValue()))
            {
                value = null;
            }
        }
        return value;
    }
}
