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
    protected MetadataLoader metadata;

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

        Cursor handle = null;
        ResultSet result = null;

        try {
            ExecuteRequest request = new ExecuteRequest(query, 1);

            handle = executor.prepare(request);
            result = executor.execute(handle, parameters, 0);

            processResults(result);
        } catch (Exception err) {
            throw ErrorFactory.wrap(err, ErrorType.CORE);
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

    protected abstract void processResults(ResultSet result)
        throws Exception;

    protected void beforeExecute()
        throws HBaseException
    {
    }

    protected void init(ExecutionContext context)
        throws HBaseException
    {
        this.context = context;
        this.connection = ((ConnectionContext)context.get("connection"));
        this.query = ((Query)context.get("query"));
        this.parameters = ((ParameterList)context.get("parameters"));
        this.metadata = new MetadataLoader(this.connection, null);
        
        try {
            this.executor = this.connection.createRunner(false);
        }
        catch (Exception err) {
            throw ErrorFactory.wrap(err, ErrorType.CORE);
        }
    }

    protected void ensureTables()
        throws HBaseException
    {
        AbstractQueryCommand stmt = this.query.getStatement();
        if ((stmt instanceof SelectStatement)) {
            SelectStatement select = (SelectStatement)stmt;
            for (TableInfo table : select.getColumnList()) {
                runColumnCheck(table);
            }
        } else {
            TableInfo table = stmt.getTableInfo();
            runColumnCheck(table);
        }
    }
      
    protected void writeRows(ResultSet result)
        throws Exception
    {
        if (result == null) {
            return;
        }

        ColumnMeta[] columns = result.getColumns();
        if (columns == null) {
            return;
        }

        HashMap columnMap = new HashMap();

        for (int i = 0; i < columns.length; ++i) {
            columnMap.put(columns[i].getColumnLabel().toLowerCase(), i);
        }

        RequestContext request = this.context.getRequest();
        request.setOutputEnabled(true);

        while (result.hasNext()) {
            Vector rowData = new Vector(columnMap.size());
            rowData.setSize(columnMap.size());
            request.setColumnIndex(columnMap);
            for (int i = 0; i < columns.length; ++i) {
                // 12 is java.sql.Types.VARCHAR
                rowData.set(i, (String)result.getValueAt(i, 12));
            }
            request.setRow(rowData);

            this.context.flush();
        }
    }
    

    protected void writeAffectedRows(ResultSet result) throws Exception
    {
        if (result == null) {
            return;
        }

        int affectedRows = result.getAffectedRows();

        this.context.set("@affectedrows", affectedRows + "");

        this.context.flush();
    }   
    
    // Creates the table from the source metadata when it does not exist yet.
    private void runColumnCheck(TableInfo table) throws HBaseException
    { 
        if (!TableUtil.exists(this.executor, table)) {
            Cursor fail = null;
            ResultSet meta=null;
            try {
                String columns = serializeColumns( table, metadata.getColumns(connection.getCatalog(), connection.getSchema(), table.getTableName(), (String) null));
                Query createTableIfNec = Query.parse(columns);
                fail = this.executor.prepare(new ExecuteRequest(createTableIfNec, 1));
                meta = executor.execute(fail, null, 0);
            } catch (Exception err) {
                throw ErrorFactory.wrap(err, ErrorType.CORE);
            } finally {
                if (meta != null) {
                    try {
                        meta.close();
                    } catch (Exception ignored) {
                    }
                }
                if (fail != null) {
                    try {
                        fail.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private static String serializeColumns(TableInfo tableInfo, ColumnMeta[] cols)throws Exception
	{
    	SqlBuilder sqlBuilder=SqlBuilder.create();
    	sqlBuilder.setSource(new DatabaseSource(null));
		sqlBuilder.setTable(tableInfo);
		TypedList<ColumnDefinition> colNameList=new TypedList<ColumnDefinition>();
		for(int i=0;i<cols.length;i++)
		{
			ColumnMeta col=cols[i];
			ColumnDefinition column=new ColumnDefinition();
			column.name=col.getColumnName();
			column.size=col.getColumnSize()+"";
			column.scale=col.getScale()+"";
			String columnType=TypeMapper.toTypeName(col.getDataType());	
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
