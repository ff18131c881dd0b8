package PelmeDex;

public class ExtraColumnResultSet  implements ResultReader
{
    private ResultReader delegate;
	private ColumnInfo[] extraCols;
	
    public ExtraColumnResultSet(ResultReader ds)
    {
        delegate=ds;
    }

    @Override
    public boolean isBeforeFirst() throws Exception
    {
       return delegate.isBeforeFirst();
    }

    @Override
    public boolean next() throws Exception
    {
        return delegate.next();
    }

    @Override
    public boolean isNullAt(int columnIndex) throws Exception
    {
        return columnIndex != this.delegate.getColumnCount() && delegate.isNullAt(columnIndex);
    }

    @Override
    public void close() throws Exception
    {
        delegate.close();
        extraCols=null;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        if (extraCols == null) {
        		ColumnInfo[] cols=delegate.getColumns();
        		int colNum=cols.length;
        		
        		ColumnInfo[] nCol=new ColumnInfo[colNum+1];
        		for(int c=0;c<colNum;c++){
        			nCol[c]=cols[c];
        		}
        		
        		// Appends the reserved deleted-flag column; 16 is java.sql.Types.BOOLEAN
        		ColumnInfo delCol=new ColumnMetaImpl(
        				colNum,
        				"",
        				"",
        				"",
        				"",
        				"_cdatasync_deleted",
        				"_cdatasync_deleted",
        				16,
        				0,
        				0,
        				0,
        				0,
        				false,
        				false,
        				false,
        				true,
        				false,
        				false,
        				false,
        				null,
        				null,
        				null
        			);
        		nCol[colNum] = delCol;
            extraCols = nCol;
        }
        return extraCols;
    }

    @Override
    public Object getValue(int index) throws Exception
    {
        int curCol = this.delegate.getColumnCount();
        if (index==curCol) {
          return false;
        }
    	return this.delegate.getValue(index);
    }

    @Override
    public Object getValueAt(int index, int type) throws Exception
    {
        int curCol = this.delegate.getColumnCount();
        if (index == curCol) {
            return false;
        }
        return this.delegate.getValueAt(index, type);
    }

    @Override
    public int getColumnCount()
    {
        return 1+this.delegate.getColumnCount();
    }


    @Override
    public int getAffectedRows() throws Exception
    {
        return this.delegate.getAffectedRows();
    }

    @Override
    public void setOptions(Options options)
    {
        delegate.setOptions(options);
    }
}
