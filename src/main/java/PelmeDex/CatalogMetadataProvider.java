package PelmeDex;

/** A provider whose connection has a current catalog (USE switches it). */
public interface CatalogMetadataProvider {

    void setCatalog(String catalog) throws HBaseException;
}
