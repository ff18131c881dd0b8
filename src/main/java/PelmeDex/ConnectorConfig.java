package PelmeDex;

/**
 * The configuration a connector is created with.
 */
public class ConnectorConfig {
}
