package PelmeDex;

/**
 * @desc A holder to store a pair of strings
 */
public class StringPairHolder extends BaseHolder {

    /**
     * The first string
     */
    private String first = "";

    /**
     * The second string
     */
    private String second = "";

    /**
     * Sets the first string
     *
     * @param value The string value to set
     */
    public void setFirst(String value) {
        // Null is accepted here and makes isComplete false.
        first = value;
    }

    /**
     * Sets the second string
     *
     * @param value The string value to set
     */
    public void setSecond(String value) {
        second = value;
    }

    /**
     * Clears both strings
     */
    public void clear() {
        // Resets to empty strings rather than null.
        first = "";
        second = "";
    }

    /**
     * Checks if both strings are set
     *
     * @return true if both strings are set, false otherwise
     */
    public boolean isComplete() {
        // False when either string is null or empty.
        return !StringUtil.isEmpty(first)
                && !StringUtil.isEmpty(second);
    }
}
