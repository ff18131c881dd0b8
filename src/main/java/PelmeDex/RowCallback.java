package PelmeDex;

/**
 * Callback interface methods for scanning the results of a
 * SQL query
 *
 *
 */
public interface RowCallback {

   /**
    * Fires when a field parsed
    *
    * @param index index of the field
    * @param text field's text
    */
   void onField(int index, String text);

   /**
    * Fires for a row of the query
    * @param index index of the row
    * @param name name of the column
    * @param typeName type name
    * @param sqlType sql type code
    * @param scale scale in number type
    * @param precision precision in number type
    * @param text text of the field
    * @param readOnly whether the field is read-only
    */
   void onRow(int index, String name, String typeName, int sqlType, int scale, int precision, String text, boolean readOnly);
}
