package PelmeDex;

/**
 * @desc A MERGE DELETE statement.
 */
public class MergeDeleteStatement extends Wrapper {
    public MergeDeleteStatement() {
        // Wrapper fixed to the MERGE_DELETE kind, with no other state.
        super(MergeKind.MERGE_DELETE);
    }
}
