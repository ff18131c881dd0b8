package PelmeDex;

/** Told about the moves of a result's cursor (ResultReader.setListener). */
public interface CursorListener {
}
