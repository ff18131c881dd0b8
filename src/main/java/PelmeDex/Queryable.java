package PelmeDex;

/** A statement that can be queried for its tables and columns. */
public interface Queryable {
}
