package PelmeDex;

/**
 * Reads the items of a feed: the feed's own values go into the context's input item, each
 * item to the context's callback.
 */
public interface FeedReader {

    void read(EvalContext context, boolean headerOnly) throws HBaseException;
}
