package PelmeDex;

/** The environment a connection runs in (ConnectionProvider.getEnvironment). */
public interface Environment {
}
