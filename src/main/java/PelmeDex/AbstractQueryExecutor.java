package PelmeDex;

import java.util.HashMap;
import java.util.Vector;

public abstract class AbstractQueryExecutor implements Operation
{
    protected ExecutionContext context;
    protected ConnectionContext connection;
    protected Query query;
    protected ParameterList parameters;
    protected StatementRunner executor;
    protected MetadataProvider metadata;

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void execute(ExecutionContext context)
        throws HBaseException
    {
        init(context);
        beforeExecute();
        ensureTables();

        java.sql.PreparedStatement handle = null;
        ResultReader result = null;

        try {
            ExecuteRequest request = new ExecuteRequest(query, 1);

            handle = executor.prepare(request);
            result = executor.execute(handle, parameters, 0);

            processResults(result);
        } catch (Exception err) {
            throw Errors.wrap(err);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (Exception ignored) {
                }
            }

            if (handle != null) {
                try {
                    handle.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    protected abstract void processResults(ResultReader result)
        throws Exception;

    protected void beforeExecute()
        throws HBaseException
    {
    }

    protected void init(ExecutionContext context)
        throws HBaseException
    {
        this.context = context;
        this.connection = ((ConnectionContext)context.getProperty("metadata"));
        this.query = ((Query)context.getProperty("query"));
        this.parameters = ((ParameterList)context.getProperty("parameters"));
        this.metadata = new MetadataProvider(this.connection, null);
        
        try {
            this.executor = this.connection.createRunner(false);
        }
        catch (Exception err) {
            throw Errors.wrap(err);
        }
    }

    protected void ensureTables()
        throws HBaseException
    {
        AbstractQueryCommand stmt = this.query.getCommand();
        if ((stmt instanceof SelectStatement)) {
            SelectStatement select = (SelectStatement)stmt;
            for (TableReference table : select.getTableList()) {
                runColumnCheck(table);
            }
        } else {
            TableReference table = stmt.getTableInfo();
            runColumnCheck(table);
        }
    }
      
    protected void writeRows(ResultReader result)
        throws Exception
    {
        if (result == null) {
            return;
        }

        ColumnInfo[] columns = result.getColumns();
        if (columns == null) {
            return;
        }

        HashMap columnMap = new HashMap();

        for (int i = 0; i < columns.length; ++i) {
            columnMap.put(columns[i].getColumnLabel().toLowerCase(), i);
        }

        RequestContext request = this.context.getSecondary();
        request.setWritable(true);

        while (result.next()) {
            Vector rowData = new Vector(columnMap.size());
            rowData.setSize(columns.length);
            request.setHeaders(columnMap);
            for (int i = 0; i < columns.length; ++i) {
                // 12 is java.sql.Types.VARCHAR
                rowData.set(i, (String)result.getValueAt(i, 12));
            }
            request.setRows(rowData);

            this.context.pushResults();
        }
    }
    

    protected void writeAffectedRows(ResultReader result) throws Exception
    {
        if (result == null) {
            return;
        }

        int affectedRows = result.getAffectedRows();

        this.context.setOutputValue("@affectedrows", affectedRows + "");

        this.context.pushResults();
    }   
    
    // Creates the table from the source metadata when it does not exist yet.
    private void runColumnCheck(TableReference table) throws HBaseException
    { 
        if (!TableUtil.exists(this.executor, table)) {
            java.sql.PreparedStatement handle = null;
            ResultReader result=null;
            try {
                String createTableSql = buildCreateTableSql( table, metadata.getColumns(connection.getCatalog(), connection.getSchema(), table.getName(), null));
                Query createTableIfNec = Query.parse(createTableSql);
                handle = this.executor.prepare(new ExecuteRequest(createTableIfNec, 1));
                result = executor.execute(handle, null, 0);
            } catch (Exception err) {
                throw Errors.wrap(err);
            } finally {
                if (result != null) {
                    try {
                        result.close();
                    } catch (Exception ignored) {
                    }
                }
                if (handle != null) {
                    try {
                        handle.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private static String buildCreateTableSql(TableReference tableInfo, ColumnInfo[] cols)throws Exception
	{
    	SqlBuilder sqlBuilder=SqlBuilder.create();
    	sqlBuilder.setSource(new DatabaseSource(null));
		sqlBuilder.setTable(tableInfo);
		TypedList<ColumnDefinition> colNameList=new TypedList<ColumnDefinition>();
		for(int i=0;i<cols.length;i++)
		{
			ColumnInfo col=cols[i];
			ColumnDefinition column=new ColumnDefinition();
			column.name=col.getName();
			column.size=col.getColumnSize()+"";
			column.scale=col.getScale()+"";
			String columnType=java.sql.JDBCType.valueOf(col.getDataType()).getName();	
			column.type =columnType;
			column.key=col.isKey();
			column.nullable=col.isNullable();
			colNameList.add(column);	
		}
		sqlBuilder.setColumns(colNameList);		
		String sql=sqlBuilder.build();
	return sql ;
    }         
}
