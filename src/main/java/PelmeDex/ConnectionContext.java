package PelmeDex;

import java.util.Hashtable;

/** The SQL side of a connection: the metadata of the tables a statement reads, and its properties. */
public interface ConnectionContext {

    /** The statement's tables, by lower-case name. */
    Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand command) throws Exception;

    String getProperty(String name);

    /** The columns of the table. */
    ColumnInfo[] getColumnDefs(String catalog, String schema, String table) throws HBaseException;

    /** Forgets the table's columns, so that they are found again when next asked for. */
    void releaseTable(String catalog, String schema, String table);

    /** The connection's local store of tables of rows. */
    MetadataStore getMetadataStore();
}
