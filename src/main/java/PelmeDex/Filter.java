package PelmeDex;

/** The base of the HBase REST scanner filters a statement is given (the filter classes give it its members). */
public abstract class Filter {
}
