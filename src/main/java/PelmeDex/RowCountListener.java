package PelmeDex;

/**
 * Listener for row count updates
 */
public interface RowCountListener {
    /**
     * Called with the number of rows a statement affected.
     */
    void onRowsAffected(int rowCount);
}
