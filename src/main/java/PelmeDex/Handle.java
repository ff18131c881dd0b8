package PelmeDex;

/** An object an expression refers to by handle rather than by value. */
public interface Handle extends Copyable {
}
