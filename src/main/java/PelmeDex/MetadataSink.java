/*
 * Receives metadata results through one callback per kind of item: catalogs, schemas, table types,
 * tables, columns, indexes, keys, statistics, procedures, functions, type info, sequences, blobs
 * and ranges, plus plain error and notice messages. Because it extends MetadataListener, an
 * implementation must also handle that interface's callbacks.
 */
package PelmeDex;

public interface MetadataSink extends MetadataListener {
  void reportCatalog(String catalog, int index, String name);

  void reportSchema(String catalog, int index, String schema, String name);

  void reportTableType(String catalog, int index, String name);

  /**
   * Table results arrive as a catalog, schema and name plus a string array of further values, with
   * no type codes.
   */
  void reportTable(String catalog, String schema, String name, String[] values);

  void reportColumn(String catalog, String schema, String name, boolean flag, int[] types, String[] values);

  void reportIndex(String schema, String name, boolean flag, int[] types, String[] values);

  void reportForeignKey(String catalog, String schema, String name, boolean flag, String[] names, String[] values, int[] types, String[] details);

  void reportUniqueKey(String schema, String name, boolean flag, int[] types, String[] values);

  void reportPrimaryKey(String schema, String name, boolean flag, int[] types, String[] values);

  void reportStatistics(String schema, String name, long count, boolean flag, String[] names, int[] types, String[] values);

  void reportProcedure(String schema, String name, boolean flag, String[] names, int[] types, String[] values);

  void reportProcedureColumn(String schema, String name, boolean flag, String[] names, int[] types, String[] values);

  void reportFunction(String catalog, String schema, String name, boolean flag, int[] types, String[] values);

  void reportVersionColumn(String schema, String name, long count, boolean first, boolean second, boolean third, String[] names, int[] types, String[] values);

  void reportTypeInfo(String catalog, String name, int type, String prefix, String suffix, String[] names, String[] values, boolean[] flags);

  /**
   * Errors and notices carry only message text, with no catalog, schema or name.
   */
  void reportError(String message);

  void reportNotice(String message);

  void reportFlags(String name, int count, boolean[] flags);

  void reportSequence(String schema, String name, int value);

  /**
   * This is the only callback that receives raw bytes; their length is passed separately as a
   * long.
   */
  void reportBlob(String schema, String name, int index, long length, byte[] data);

  void reportRange(String schema, String name, int start, int end, String value);
}
