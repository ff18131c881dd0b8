package PelmeDex;

import java.util.Hashtable;

// executes a Select query on a Hbase table.
public class HbaseSelectCommand extends AbstractQuery implements Operation, RowHandler
{
	private int m_pageOffset=0;

	public HbaseSelectCommand()
	{

	}

	@Override
	public String getName()
	{
		return "";
	}

	// OPERATION METHODS
	@Override
	public void execute(ExecutionContext ec) throws HBaseException
	{
		initConnection(ec);

		// perform query pre-processing
				TableInfo  tableSchema=null;
				try{
					tableSchema = metadata.getTableMetadata(query.getCommand()).get(query.getCommand().getTableName().toLowerCase());
					requestContext.setValue("TableName",tableSchema.getName(0));
				}catch(Exception e)
				{
					throw Errors.wrap(e);
				}

				// get the table schema and pre-populate the requestContext with minimal required attributes
				String encoding = metadata.getProperty("ColumnEncoding");

				TypedList<String> columnNames = query.getCommand().getColumnNameList();
				for (int i=0;i<columnNames.size();i++)
				{
					if (tableSchema.hasColumn(columnNames.get(i)))
					{
						ColumnInfo column = tableSchema.getColumn(columnNames.get(i));

						requestContext.setValue("SchemaColumnName#",column.getName());
						requestContext.setValue("SchemaType#",DataTypes.getTypeName(column.getDataType()));
						requestContext.setValue("SchemaEncoding#",StringUtil.valueOrDefault(column.getAttribute("other:Encoding"),encoding));
						requestContext.setValue("SchemaColumnSourceField#",StringUtil.valueOrDefault(column.getAttribute("other:sourcefield"),column.getName()));
					}
					else
					{
						requestContext.setValue("SchemaColumnName#",columnNames.get(i));
						requestContext.setValue("SchemaType#","string");
						requestContext.setValue("SchemaEncoding#",encoding);
						requestContext.setValue("SchemaColumnSourceField#",columnNames.get(i));
					}
				}


				if (!StringUtil.isEmpty(requestContext.getValue("rows@next")))	// continue from the page stored by nextPage
				{
					String[] arr = ByteStringUtils.splitString(requestContext.getValue("rows@next"), "|", false, true);
					requestContext.setValue("url", arr[0]);
					m_pageOffset = StringUtil.toInt(arr[1]);
				}
				else
				{
					// if it's a row key query, then run it as a get instead of a scan
					String rowKey = findRowKey(query.getCommand(), keyColumns);

					if (!StringUtil.isEmpty(rowKey))
					{
						// we have a specific query on a row key;  just convert to a get.
						requestContext.setValue("rowkey", rowKey);
						executionContext.execute(new RowGetHandler(), requestContext, this);
						return;
					}

					else
					{
						Hashtable<String, ColumnInfo> requiredColumns = new Hashtable<String, ColumnInfo>();
						Filter hbaseQueryFilter = resolver.buildFilter(query.getCommand(), keyColumns, tableSchema, requiredColumns);

						FilterList filterList = new FilterList();
						filterList.setOperator(0);

						if (!StringUtil.toBoolean(requestContext.getValue("UseSQLFiltering"),false))
						{
							// if we're using SQL for the filters, we don't need to add the hbase filters.
							filterList.addFilter(hbaseQueryFilter);
						}
						requestContext.setValue("ScannerFilter", filterList.toJson());

						if (StringUtil.toBoolean(requestContext.getValue("retrieveselectedcolumnsonly"),false))
						{
							resolver.collectColumns(query.getCommand(), tableSchema, requestContext, requiredColumns);
						}
					}

				}

				executionContext.execute(new HbaseScanResponseParser(), requestContext, this);
	}

	@Override
	public void handle(RequestContext rc) throws HBaseException
	{
		// remember the next page so that the following execute call continues from it
		if (!StringUtil.isEmpty(rc.getValue("url")))
		{
			m_pageOffset++;
			rc.setValue("rows@next", rc.getValue("url") + "|" + m_pageOffset);
		}
		pushRow(rc);
	}
	private String findRowKey(AbstractQueryCommand query, ParameterList keyColumns)
	{
		String rowKey =null;
		ConverterSpec clause = query.getOptions();
		if (clause instanceof ComparisonSpec)
		{
			ComparisonSpec comparison = (ComparisonSpec)clause;
			if ("=".equals(comparison.getOperator()))
			{
				if ((comparison.getLeft() instanceof ColumnExpression) && StringUtil.equalsIgnoreCase(((ColumnExpression)comparison.getLeft()).getName(),"rowkey")
						&& (comparison.getRight() instanceof ValueExpression || comparison.getRight() instanceof ColumnExpression))
				{
					ConverterSpec  value = comparison.getRight();
					if(value instanceof ColumnExpression)
					{ //returning the value

						rowKey= value.getValue().getString(null);
						// if the parameter has no value, look it up by name in the key columns
						if (rowKey==null &&  keyColumns!=null)
						{
							for  (int i=0;i<keyColumns.size();i++)
							{
								if (StringUtil.equalsIgnoreCase(keyColumns.get(i).getName(),((ColumnExpression)value).getName()))
								{
									rowKey= keyColumns.get(i).getValue();
								}
							}
						}
					}
					else if(value instanceof ValueExpression)
					{ //returning the value
						rowKey = value.getValue().getString("");
					}

				}
				// try the other way too.
				else if ((comparison.getRight() instanceof ColumnExpression) && StringUtil.equalsIgnoreCase(((ColumnExpression)comparison.getRight()).getName(),"rowkey")
						&& (comparison.getLeft() instanceof ValueExpression || comparison.getLeft() instanceof ColumnExpression))
				{
					ConverterSpec  value = comparison.getLeft();
					if(value instanceof ColumnExpression)
					{ //returning the value
						rowKey= value.getValue().getString(null);
						// if the parameter has no value, look it up by name in the key columns
						if (rowKey==null &&  keyColumns!=null)
						{
							for  (int i=0;i<keyColumns.size();i++)
							{
								if (StringUtil.equalsIgnoreCase(keyColumns.get(i).getName(),((ColumnExpression)value).getName()))
								{
									rowKey= keyColumns.get(i).getValue();
								}
							}
						}
					}
					else if(value instanceof ValueExpression)
					{ //returning the value
						rowKey = value.getValue().getString("");
					}
				}

			}
		}

		return rowKey;
	}
}
