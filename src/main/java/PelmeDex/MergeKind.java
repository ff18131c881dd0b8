package PelmeDex;

/** The action of a MERGE statement's WHEN clause. */
public enum MergeKind {
    MERGE_DELETE
}
