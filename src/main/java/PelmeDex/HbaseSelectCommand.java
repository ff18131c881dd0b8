package PelmeDex;

import java.util.Hashtable;

// executes a Select query on a Hbase table.
public class HbaseSelectCommand extends AbstractQuery implements Operation, Closeable
{
	private int m_pageOffset=0;

	public HbaseSelectCommand()
	{

	}

	@Override
	public String getEncoding()
	{
		return "";
	}

	// OPERATION METHODS
	@Override
	public void execute(ExecutionContext ec) throws HBaseException
	{
		initialize(ec);

		// perform query pre-processing
				TableSchema  tableSchema=null;
				try{
					tableSchema = (TableSchema) metadata.getTableSchemas(query.getCommand()).get(query.getCommand().getTableName().toLowerCase());
					requestContext.set("TableName",tableSchema.getName(0));
				}catch(Exception e)
				{
					throw Errors.wrap((Throwable) e);
				}

				// get the table schema and pre-populate the requestContext with minimal required attributes
				String encoding = metadata.getProperty("ColumnEncoding");

				TypedList<String> columnNames = query.getSelectCommand().getColumnNameList();
				for (int i=0;i<columnNames.size();i++)
				{
					if (tableSchema.hasColumn(columnNames.get(i)))
					{
						ColumnInfo column = tableSchema.getColumn(columnNames.get(i));

						requestContext.set("SchemaColumnName#",column.getName());
						requestContext.set("SchemaType#",DataTypes.getTypeName(column.getDataType()));
						requestContext.set("SchemaEncoding#",StringUtil.ifEmpty(column.getAttribute("other:Encoding"),encoding));
						requestContext.set("SchemaColumnSourceField#",StringUtil.ifEmpty(column.getAttribute("other:sourcefield"),column.getName()));
					}
					else
					{
						requestContext.set("SchemaColumnName#",columnNames.get(i));
						requestContext.set("SchemaType#","string");
						requestContext.set("SchemaEncoding#",encoding);
						requestContext.set("SchemaColumnSourceField#",columnNames.get(i));
					}
				}


				if (!StringUtil.isEmpty(requestContext.get("rows@next")))	// continue from the page stored by nextPage
				{
					String[] arr = StringUtil.split(requestContext.get("rows@next"), false, "|");
					requestContext.set("url", arr[0]);
					m_pageOffset = StringUtil.toInt(arr[1]);
				}
				else
				{
					// if it's a row key query, then run it as a get instead of a scan
					String rowKey = findRowKey(query.getCommand(), keyColumns);

					if (!StringUtil.isEmpty(rowKey))
					{
						// we have a specific query on a row key;  just convert to a get.
						requestContext.set("rowkey", rowKey);
						executor.submit(new HbaseGetResponseParser(), requestContext, this);
						return;
					}

					else
					{
						Hashtable<String, ColumnInfo> requiredColumns = new Hashtable<String, ColumnInfo>();
						Filter hbaseQueryFilter = connection.buildFilter(query.getCommand(), keyColumns, tableSchema, requiredColumns);

						filterBuilder ftb = new filterBuilder();
						ftb.setOperator(0);

						if (!StringUtil.toBoolean(requestContext.get("UseSQLFiltering"),false))
						{
							// if we're using SQL for the filters, we don't need to add the hbase filters.
							ftb.addFilter(hbaseQueryFilter);
						}
						requestContext.set("ScannerFilter", ftb.build());

						if (StringUtil.toBoolean(requestContext.get("retrieveselectedcolumnsonly"),false))
						{
							connection.addSelectedColumns(query.getCommand(), tableSchema, requestContext, requiredColumns);
						}
					}

				}

				executor.submit(new HbaseScanResponseParser(), requestContext, this);
	}

	@Override
	public void nextPage(RequestContext rc) throws HBaseException
	{
		// remember the next page so that the following execute call continues from it
		if (!StringUtil.isEmpty(rc.get("url")))
		{
			m_pageOffset++;
			rc.set("rows@next", rc.get("url") + "|" + m_pageOffset);
		}
		executor.fetchNext();
	}
	private String findRowKey(AbstractQueryCommand query, ParameterList keyColumns)
	{
		String rowKey =null;
		Condition clause = query.getWhereClause();
		if (clause instanceof Comparison)
		{
			Comparison comparison = (Comparison)clause;
			if (comparison.getOperator() == ComparisonOperator.EQUAL)
			{
				if ((comparison.getLeft() instanceof FunctionExpression) && StringUtil.equalsIgnoreCase(((FunctionExpression)comparison.getLeft()).getName(),"rowkey")
						&& (comparison.getRight() instanceof ValueExpression))
				{
					ValueExpression  value = (ValueExpression)comparison.getRight();
					if(value.isParameter())
					{ //returning the value

						rowKey= value.getValue();
						// if the parameter has no value, look it up by name in the key columns
						if (rowKey==null &&  keyColumns!=null)
						{
							for  (int i=0;i<keyColumns.size();i++)
							{
								if (StringUtil.equalsIgnoreCase(keyColumns.get(i).getName(),value.getParameterName()))
								{
									rowKey= keyColumns.get(i).getValue();
								}
							}
						}
					}
					else if(value.isLiteral())
					{ //returning the value
						rowKey = value.getLiteral().asString("");
					}

				}
				// try the other way too.
				else if ((comparison.getRight() instanceof FunctionExpression) && StringUtil.equalsIgnoreCase(((FunctionExpression)comparison.getRight()).getName(),"rowkey")
						&& (comparison.getLeft() instanceof ValueExpression))
				{
					ValueExpression  value = (ValueExpression)comparison.getLeft();
					if(value.isParameter())
					{ //returning the value
						rowKey= value.getValue();
						// if the parameter has no value, look it up by name in the key columns
						if (rowKey==null &&  keyColumns!=null)
						{
							for  (int i=0;i<keyColumns.size();i++)
							{
								if (StringUtil.equalsIgnoreCase(keyColumns.get(i).getName(),value.getParameterName()))
								{
									rowKey= keyColumns.get(i).getValue();
								}
							}
						}
					}
					else if(value.isLiteral())
					{ //returning the value
						rowKey = value.getLiteral().asString("");
					}
				}

			}
		}

		return rowKey;
	}
}
