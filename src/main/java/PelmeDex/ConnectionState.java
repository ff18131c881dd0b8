package PelmeDex;

/** The state of a connection a session changes: its current catalog. */
public class ConnectionState {
    private String catalog;
    private int usage;

    public String getCatalog() {
        return catalog;
    }

    /** The catalog USE switches to. */
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /** The features (bit flags) the connection's statements used. */
    public int getUsage() {
        return usage;
    }

    public synchronized void addUsage(int feature) {
        usage |= feature;
    }
}
