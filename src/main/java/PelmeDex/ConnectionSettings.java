package PelmeDex;

import java.io.File;
import java.util.Hashtable;

/**
 * The connection properties of a connection (names in any case). A property not set has the
 * default of the connection property catalogue. With Logfile set, the connection logs to that
 * file through a FileLogger.
 */
public class ConnectionSettings {
    private final Hashtable<String, String> values = new Hashtable<>();
    private LogWriter logWriter = null;

    public void set(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    public String get(String name) {
        String value = values.get(name.toLowerCase());
        if (value != null) return value;
        String[] catalogue = ConnectionPropertyMetadata.INSTANCE.getProperties();
        for (int i = 0; i < catalogue.length; i += 19) {
            if (catalogue[i].equalsIgnoreCase(name)) return catalogue[i + 3];
        }
        return null;
    }

    /** The log of the connection when Logfile is set, else null. */
    public synchronized LogWriter getLogWriter() {
        String logfile = get("Logfile");
        if (StringUtil.isEmpty(logfile)) return null;
        if (logWriter == null) {
            File file = new File(logfile).getAbsoluteFile();
            FileLogger logger = new FileLogger(null);
            logger.setFileName(file.getParent());
            logger.setFileNamePattern(file.getName().replaceFirst("\\.log$", ""));
            logger.createLogFile();
            logger.setEnabled(true);
            logWriter = logger;
        }
        return logWriter;
    }
}
