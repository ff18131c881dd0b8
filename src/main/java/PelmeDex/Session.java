package PelmeDex;

/** A session a connection opens to run statements in (ConnectionProvider.openSession). */
public interface Session {
}
