package PelmeDex;

/** A column of a statement's result. */
public interface ResultColumn {
}
