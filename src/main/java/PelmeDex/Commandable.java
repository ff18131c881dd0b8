package PelmeDex;

/** A statement that can be run as a command. */
public interface Commandable {
}
