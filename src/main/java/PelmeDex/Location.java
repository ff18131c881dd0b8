package PelmeDex;

/** A place in the text of a statement. */
public record Location(int line, int column) {
}
