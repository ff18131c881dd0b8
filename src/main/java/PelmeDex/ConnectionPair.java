package PelmeDex;

/**
 * A pair consists of a ConnectionInfo and a ConnectionState.
 */
public final class ConnectionPair {
  private final ConnectionInfo first;
  private final ConnectionState second;

  public ConnectionPair(ConnectionInfo first, ConnectionState second) {
    this.first = first;
    this.second = second;
  }

  public ConnectionInfo getFirst() {
    return first;
  }

  public ConnectionState getSecond() {
    return second;
  }
}
