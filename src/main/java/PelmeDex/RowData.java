package PelmeDex;

/**
 * One data row.
 */
public class RowData {
}
