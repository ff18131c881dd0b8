package PelmeDex;

/** How a provider maps the source's data types to the SQL engine's (ConnectionProvider.getTypeMap). */
public interface TypeMap {
}
