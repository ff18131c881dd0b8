package PelmeDex;

/**
 * A catalogue of connection properties: a flat array of 19 entries per property
 * (name, display name, type, default value, allowed values, description, ...).
 */
interface ConnectionPropertyProvider {
    String[] getProperties();
}
