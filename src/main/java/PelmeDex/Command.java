package PelmeDex;

/**
 * A command that a request carries.
 */
public interface Command {
}
