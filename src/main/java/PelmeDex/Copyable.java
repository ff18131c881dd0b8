package PelmeDex;

/** An object that can give a copy of itself. */
public interface Copyable {
    Object clone();
}
