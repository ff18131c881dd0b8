package PelmeDex;

/** The kind of a statement that writes rows. */
public enum OperationType {
    INSERT, UPDATE, UPSERT, DELETE
}
