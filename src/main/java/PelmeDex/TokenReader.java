package PelmeDex;

/** A reader of the tokens of SQL text. */
public interface TokenReader {
}
