package PelmeDex;

import java.util.Hashtable;

/** The SQL side of a connection: the metadata of the tables a statement reads, and its properties. */
public interface ConnectionContext {

    /** The statement's tables, by lower-case name. */
    Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand command) throws Exception;

    String getProperty(String name);
}
