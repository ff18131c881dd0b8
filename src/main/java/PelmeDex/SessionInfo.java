package PelmeDex;

/** What a connection tells of its session (ConnectionProvider.getSessionInfo). */
public interface SessionInfo {
}
