package PelmeDex;

public interface FlagRangeHandler extends BaseHandler {
    /**
     * Writes its result into the caller-supplied flags array and returns nothing.
     */
    void markRange(int startPos, int endPos, boolean[] flags);
}
