package PelmeDex;

/**
 * Base of the settings beans of a connection.
 */
public abstract class BaseSettings {
}
