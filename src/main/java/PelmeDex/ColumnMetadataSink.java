/*
 * Defines callbacks that receive catalog details: table columns, table names, column details, key
 * lists, counts, binary values, schema entries, data chunks and name/value pairs. Several
 * callbacks are keyed by an int index. Because the interface extends LogOutput, each
 * implementation must also provide the logging output.
 */
package PelmeDex;

public interface ColumnMetadataSink extends LogOutput {

	public void addTableColumn(String catalog, String schema, String table, String column,
			String datatype, int datatypeint, String description, String remarks[],
			String primaryKey, int order);

	public void addTableName(int index, String alias);

	public void addColumnDetail(int index, String schema, String table, String column,
			String sourceColumn, String nativeType, int jdbcDataType, String alias, long columnSize,
			String newalias, boolean[] flags);

	public void addKeyList(int index, String[] parameters, String table, String schema,
			String catalog, String name);

	public void addCount(String table, int count);

	public void addBinaryValue(int index, String name, String format, String dbtype,
			String mimetype, String filename, long length, byte[] content);

	public void addSchemaEntry(String table, String schema, String column, String nativeType,
			boolean[] flags, String[] usages, boolean[] extraFlags, int[] lengths,
			String[] extraValues);

	public void addChunk(int index, byte[] data, int size, String unencoded);

	public void addPair(int index, String name, String value);

}
