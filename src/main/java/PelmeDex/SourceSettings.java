package PelmeDex;

import java.util.Hashtable;

/** The options of the source a statement reads, as a run sets them; an option not set is the connection's. */
public class SourceSettings {
    private final ConnectionContext connection;
    private final Hashtable<ConnectionProperty, String> values = new Hashtable<ConnectionProperty, String>();

    public SourceSettings(ConnectionContext connection) {
        this.connection = connection;
    }

    public void set(ConnectionProperty property, String value) {
        values.put(property, value);
    }

    public String get(ConnectionProperty property) {
        String value = values.get(property);
        return value != null ? value : connection.getProperty(property.name());
    }
}
