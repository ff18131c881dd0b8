/*
 * Describes one result column as a column expression bound to its source table, with optional and
 * hidden flags. The table name comes from a named table reference or from a subquery's alias, and
 * any other source gives null. clone returns a new ColumnRef that shares the same table and column
 * objects.
 */
package PelmeDex;

public class ColumnRef implements ResultColumn {
  private final ConverterSpec table;
  private final ColumnExpression column;
  private final boolean optional;
  private final boolean hidden;

  public ColumnRef(ConverterSpec table, ColumnExpression column, boolean optional, boolean hidden) {
    this.table = table;
    this.column = column;
    this.optional = optional;
    this.hidden = hidden;
  }


  public String getTableName() {
    if (this.table instanceof TableReference)
      return ((TableReference)this.table).getName(); 
    if (this.table instanceof SubqueryExpression)
      return ((SubqueryExpression)this.table).getAlias(); 
    return null;
  }



  public ColumnExpression getColumn() {
    return this.column;
  }



  public ConverterSpec getTable() {
    return this.table;
  }



  public boolean isOptional() {
    return this.optional;
  }



  public boolean isHidden() {
    return this.hidden;
  }


  @Override
  public Object clone() {
    return new ColumnRef(this.table, this.column, this.optional, this.hidden);
  }
}
