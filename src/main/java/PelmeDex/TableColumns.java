package PelmeDex;

public final class TableColumns
{
	public final TableMetadata table;
	public final ColumnInfo[] columns;
	public ColumnInfo[] extraColumns;
	
	public TableColumns(TableMetadata tmd, ColumnInfo[] cols)
	{
		table = tmd;
		columns = cols;
	}
}
