package PelmeDex;

/** How a connection runs its statements in transactions (ConnectionProvider.getTransactionMode). */
public interface TransactionMode {
}
