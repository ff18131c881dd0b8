/*
 * Rewrites fixed metadata queries of the form SELECT * FROM ASYS_name into queries over
 * sys_tables, sys_tablecolumns, sys_procedures, sys_procedureparameters, sys_primarykeys and
 * sys_foreignkeys. Each branch assembles one SQL string. The two private helpers build the
 * bracketed and underscore-joined key expressions so that the Id, ParentId, ConstraintId and
 * ColumnId values from different queries line up. Table and view type filters come from
 * TableTypeSource. Any other text, including a recognised query with extra clauses or spacing,
 * comes back unchanged.
 */
package PelmeDex;

class MetaSqlBuilder extends SqlQueryBase {

	/**
	 * Passes the connection context to the base class; the builder keeps no state of its own.
	 */
	public MetaSqlBuilder(ConnectionContext cc) {
		super(cc);
	}

	/** Maps a metadata query on an ASYS_* pseudo table to a query on the sys_* tables; other queries are returned unchanged. */
	@Override
	protected String rewriteQuery(String sql) {
		// Stays empty unless a branch matches; the length check at the end decides whether the
		// input is returned as is.
		StringBuilder qbuff = new StringBuilder();				
		// Matching is case-insensitive but covers the whole string, so only these exact texts are
		// rewritten.
		if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLES", sql)) {		 
		    qbuff.append("SELECT ");
		    // Id is the bracketed catalog, schema and table triple, the same form the column
		    // queries use for ParentId.
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName"}, "Id"));
		    qbuff.append(", TableName, CatalogName, SchemaName");
		    qbuff.append("  FROM sys_tables");
		    // The type list passes through rewriteQuery, which returns it unchanged unless it
		    // equals one of the ASYS texts; an empty list omits the WHERE clause, so every table
		    // type is listed.
		    String types = rewriteQuery(TableTypeSource.getInstance().getTableTypes());
		    if (!StringUtil.isEmpty(types)) {
		      qbuff.append(" WHERE TableType IN (").append(types).append(")");
		    }			
		} else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS", sql)) {
		    qbuff.append("SELECT ");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName"}, "Id"));
		    qbuff.append(", TableName, CatalogName, SchemaName");		 
		    qbuff.append("  FROM sys_tables");
		    // Same as ASYS_TABLES except that the filter uses the view types.
		    String types = rewriteQuery(TableTypeSource.getInstance().getViewTypes());
		    if (!StringUtil.isEmpty(types)) {
		      qbuff.append(" WHERE TableType IN (").append(types).append(")");
		    }
		} else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS", sql) ||  
				   StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS", sql) ) {   		 	  
		    qbuff.append("SELECT ");
		    // Column Id adds ColumnName to the key, while ParentId repeats the table key, so it
		    // equals the Id of the owning row from ASYS_TABLES or ASYS_VIEWS. Both texts share
		    // this branch, so table and view columns come from one query.
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "Id")).append(",");	
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName"}, "ParentId")).append(",");
		    qbuff.append("ColumnName, Ordinal,\n  ");
		    // A column that is both key and read-only is reported as non-nullable and, below, as
		    // identity; any other column maps its boolean IsNullable to 1 or 0.
		    qbuff.append("CASE \n    WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 0\n    ");
		    qbuff.append("ELSE (CASE WHEN IsNullable THEN 1 ELSE 0 END)\n  END AS IsNullable,\n  ");
		    qbuff.append("_EF_DATA_TYPE_(DataType) as DataType,");
		    qbuff.append("(CASE WHEN IsGeneratedColumn THEN 1 ELSE 0 END) AS IsDbGenerated, ");
		    qbuff.append("(CASE WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 1 ELSE 0 END) as IsIdentity,\n  ");		
		    qbuff.append("NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n  ");
		    qbuff.append("NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, '' as CollationCatalog, \n  ");
		    qbuff.append("'' as CollationSchema, '' as CollationName, \n  ");
		    qbuff.append("'' as CharacterSetCatalog, '' as CharacterSetSchema, \n  ");
		    qbuff.append("'' as CharacterSetName, 0 as IsMultiSet\nFROM sys_tablecolumns ");
		}  else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES", sql)) {
		    qbuff.append("SELECT ");
		    // There is no ProcedureType filter here, so every sys_procedures row is listed,
		    // functions included.
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
		    qbuff.append("ProcedureName, CatalogName, SchemaName");
		    qbuff.append(" FROM sys_procedures");
		}  else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS", sql)) {
		    qbuff.append("SELECT ");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
		    // Catalog and schema come back as empty strings while Id still uses the real values;
		    // the return type columns are fixed constants.
		    qbuff.append("ProcedureName, '' as CatalogName, '' as SchemaName,\n");
		    qbuff.append("  'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n");
		    qbuff.append("  0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n");
		    qbuff.append("  '' as ReturnCollationSchema, '' as ReturnCollationName,\n");
		    qbuff.append("  '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n");
		    qbuff.append("  '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, false as IsAggregate, \n");
		    qbuff.append("  false as IsBuiltIn, false as IsNiladic\n");
		    // Only rows with ProcedureType FUNCTION are kept.
		    qbuff.append("FROM sys_procedures WHERE ProcedureType = 'FUNCTION'");
		}
		else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS", sql) || 
				 StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS", sql)) {  
		    qbuff.append("SELECT ");	
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "ProcedureName", "ColumnName"}, "Id")).append(",");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "ProcedureName"}, "ParentId")).append(",");
		    qbuff.append(" ColumnName as ParameterName, Ordinal, \n  ");
		    // Direction 1 maps to IN; any other value, NULL included, becomes INOUT.
		    qbuff.append("CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Direction, ");
		    qbuff.append("_EF_DATA_TYPE_(DataType) as DataType,\n  NULL as MaxLength, NULL as DateTimePrecision,\n  ");
		    qbuff.append("NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, ''as CollationCatalog, \n  ");
		    qbuff.append("'' as CollationSchema, '' as CollationName, \n  ");
		    qbuff.append("'' as CharacterSetCatalog, '' as CharacterSetSchema, \n  ");
		    qbuff.append("'' as CharacterSetName, 0 as IsMultiSet,\n  ");
		    qbuff.append("CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Mode, NULL as [Default]\n");
		    qbuff.append("FROM sys_procedureparameters ");
		    qbuff.append(" ORDER BY Id");
		} else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS", sql)) {
		    qbuff.append("SELECT ");
		    // Primary key rows get Id pk_TableName_ColumnName, so each key column forms its own
		    // constraint row, while foreign key rows use ForeignKeyName. UNION drops duplicate
		    // rows, so a foreign key spanning several columns of one table yields a single row.
		    qbuff.append(concatWithUnderscore(new String[] {"'pk'", "TableName", "ColumnName"}, "Id")).append(","); 
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName"}, "TableName")).append(","); 
		    qbuff.append(concatWithUnderscore(new String[] {"'pk'", "TableName", "ColumnName"}, "ConstraintName")).append(","); 
		    qbuff.append("0 as IsDeferrable,");
		    qbuff.append("0 as IsInitiallyDeferred,");
		    qbuff.append("'PRIMARY KEY' AS ConstraintType");
		    qbuff.append(" FROM sys_primarykeys");
		    qbuff.append(" UNION SELECT ");   
		    qbuff.append("ForeignKeyName AS Id,");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName"}, "TableName")).append(",");
		    qbuff.append("ForeignKeyName AS ConstraintName,");
		    qbuff.append("0 as IsDeferrable,");
		    qbuff.append("0 as IsInitiallyDeferred,");
		    qbuff.append("'FOREIGN KEY' AS ConstraintType");
		    // Only imported foreign keys (FOREIGNKEY_TYPE_IMPORT) are listed, here and in every
		    // other foreign key query below.
		    qbuff.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS", sql)) {
		    // The condition 0 = 1 never holds, so this returns the two expected columns with no
		    // rows.
		    qbuff.append("SELECT '' as id, '' as Expression FROM sys_primarykeys WHERE 0 = 1");
		 
		} else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", sql) || 
				   StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", sql) ) {   		 	  
		    qbuff.append("SELECT ");
		    // ConstraintId uses the same expression as the Id of ASYS_CONSTRAINTS, and ColumnId
		    // the same as the column Id of ASYS_TABLECOLUMNS, so these rows link the two results.
		    qbuff.append(concatWithUnderscore(new String[] {"'pk'", "TableName", "ColumnName"}, "ConstraintId")).append(","); 
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
		    qbuff.append(" FROM sys_primarykeys");
		    qbuff.append(" UNION SELECT ");   
		    qbuff.append("ForeignKeyName AS ConstraintId,");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
		    qbuff.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", sql)) {
		    qbuff.append("SELECT ");   
		    qbuff.append("ForeignKeyName AS Id,");		  
		    qbuff.append("'' as UpdateRule, '' as DeleteRule");
		    qbuff.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS", sql)) {
		    qbuff.append("SELECT ");   
		    qbuff.append("ForeignKeyName AS Id,");
		    qbuff.append("_ROW_NUMBER_() as Ordinal,");
		    qbuff.append("ForeignKeyName AS ConstraintId,");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");		   
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
		    qbuff.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS", sql)) {
			// Each half is parenthesised and joined to sys_tables, keeping only constraints on
			// tables whose TableType is in the view type list; that list is computed once and
			// reused for the foreign key half.
			qbuff.append("(SELECT ");
		    qbuff.append(concatWithUnderscore(new String[] {"'pk'", "c.TableName", "c.ColumnName"}, "Id")).append(","); 
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(","); 
		    qbuff.append(concatWithUnderscore(new String[] {"'pk'", "c.TableName", "c.ColumnName"}, "ConstraintName")).append(","); 
		    qbuff.append("0 as IsDeferrable,");
		    qbuff.append("0 as IsInitiallyDeferred,");
		    qbuff.append("'PRIMARY KEY' AS ConstraintType");
		    qbuff.append(" FROM sys_primarykeys c INNER JOIN sys_tables  t\n");
		    qbuff.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");
	        String types = rewriteQuery(TableTypeSource.getInstance().getViewTypes());	        
		    if (!StringUtil.isEmpty(types)) {	        
		      qbuff.append(" AND t.TableType IN (").append(types).append(")");
		    }
		    qbuff.append(")");
		    qbuff.append(" UNION (SELECT ");   
		    qbuff.append(" ForeignKeyName AS Id,");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(",");
		    qbuff.append("ForeignKeyName AS ConstraintName,");
		    qbuff.append("0 as IsDeferrable,");
		    qbuff.append("0 as IsInitiallyDeferred,");
		    qbuff.append("'FOREIGN KEY' AS ConstraintType");
		    qbuff.append(" FROM sys_foreignkeys c INNER JOIN sys_tables  t\n");
		    qbuff.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");
		    qbuff.append(" WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		    if (!StringUtil.isEmpty(types)) {	        
			      qbuff.append(" AND t.TableType IN (").append(types).append(")");
			}
		    qbuff.append(")");
		}else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS", sql)) {
		    // Builds the same columns and filter as ASYS_FOREIGNKEYS.
		    qbuff.append("SELECT ");   
		    qbuff.append("ForeignKeyName AS Id,");
		    qbuff.append("_ROW_NUMBER_() AS Ordinal,");
		    qbuff.append("ForeignKeyName AS ConstraintId,");
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");		   
		    qbuff.append(MetaSqlBuilder.bracketKeyColumns(new String[] {"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
		    qbuff.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}
		// No branch matched, so the input is returned unchanged.
		if (qbuff.length() == 0) return sql;
		else return qbuff.toString();
	}
	
	/** Builds an SQL expression joining the columns with '_' and an optional alias. */
	private static String concatWithUnderscore(String[] columns, String alias) {
		StringBuilder buff = new StringBuilder();
		// Joins the parts with an underscore, then removes every double underscore, so an empty
		// middle value drops both separators: pk, Orders, Id gives pk_Orders_Id, while an empty
		// TableName gives pk__Id and then pkId. An empty alias leaves the expression unnamed.
		buff.append("REPLACE(CONCAT("); 
		for (int i = 0; i < columns.length; i++) {
			if (i != 0) buff.append(", '_' ,");
	  	    buff.append(columns[i]);	           
		}	
		buff.append("), '__', '')");
		if (!StringUtil.isEmpty(alias)) buff.append(" AS ").append(alias);
		return buff.toString();
	}
	
	/** Builds an SQL expression wrapping each column in [] and an optional alias; empty parts are removed. */
	private static String bracketKeyColumns(String[] columns, String alias) {
		StringBuilder buff = new StringBuilder();
		// Produces [a][b][c], and REPLACE strips each [] left by an empty part, so catalog C,
		// empty schema and table T give [C][][T] and then [C][T]. With CatalogName, SchemaName,
		// TableName and alias Id, the text is REPLACE(CONCAT('[',CatalogName, '][' ,SchemaName,
		// '][' ,TableName,']'), '[]', '') AS Id.
		buff.append("REPLACE(CONCAT('[',"); 
		for (int i = 0; i < columns.length; i++) {
			if (i != 0) buff.append(", '][' ,");
	  	    buff.append(columns[i]);	           
		}	
		buff.append(",']'), '[]', '')");
		if (!StringUtil.isEmpty(alias)) buff.append(" AS ").append(alias);
		return buff.toString();
	}
}
