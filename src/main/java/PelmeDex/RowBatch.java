/*
 * Pairs a count with a list of rows; the one-argument constructor starts with an empty list, and
 * the count is set independently of the list size.
 */
package PelmeDex;

public class RowBatch {
   private final int count;
   private final TypedList<RowData> rows;

   public RowBatch(int count) {
      this(count, new TypedList<RowData>());
   }

   public RowBatch(int count, TypedList<RowData> rows) {
      this.count = count;
      this.rows = rows;
   }

   public int getCount() {
      return this.count;
   }

   public TypedList<RowData> getRows() {
      return this.rows;
   }
}
