package PelmeDex;

/** The state of a connection a session changes: its current catalog. */
public class ConnectionState {
    private String catalog;

    public String getCatalog() {
        return catalog;
    }

    /** The catalog USE switches to. */
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
