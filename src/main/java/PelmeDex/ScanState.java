package PelmeDex;

import java.util.ArrayList;

/**
 * Holds the segments, row keys and results of a read operation.
 *
 *
 */
class ScanState {

/** Instance data fields - Begin */

    public Long startTime = null;
    /**
     * Both times are null until set.
     */
    public Long endTime = null;

    /**
     * Row keys keep their insertion order, and duplicates are kept.
     */
    private ArrayList<String> rowKeys;
    private ArrayList<RequestContext> results;

/** Instance data fields - End */

/** Instance construction methods - Begin */

    /**
     * Instance construction method
     *
     */
    public ScanState() {

        // Both lists exist from construction and are never null.
        rowKeys = new ArrayList<String>();
        results = new ArrayList<RequestContext>();
    }

/** Instance construction methods - End */

/** Instance methods details - Begin */

    /**
     * Sets the start time associated with the reader.
     *
     * @param segment Start segment.
     */
    public void setStartTime(Long segment) {
        startTime = segment;
    }

    /**
     * Sets the stop time associated with the reader.
     *
     * @param segment End segment.
     */
    public void setEndTime(Long segment) {
        endTime = segment;
    }

    /**
     * Assigns a row key to the current state.
     *
     * @param key Row key values.
     */
    public void addRowKey(String key) {
        rowKeys.add(key);
    }

    /**
     * Returns a collection of get and/or scan results.
     *
     */
    public ArrayList<RequestContext> getResults() {
        // Returns the list itself, so callers add results to it directly.
        return results;
    }

/** Instance methods details - End */
}
