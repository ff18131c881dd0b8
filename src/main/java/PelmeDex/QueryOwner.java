package PelmeDex;

/** What a two-part query (QueryContext) belongs to. */
public interface QueryOwner {
}
