package PelmeDex;

/** One of the two parts of a query (QueryContext). */
public interface QueryPart {
}
