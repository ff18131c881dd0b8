package PelmeDex;

import java.util.ArrayList;

/**
 * Holds the segments, row keys and results of a read operation.
 *
 *
 */
class ScanState {

/** Instance data fields - Begin */

    public Segment startTime = null;
    public Segment endTime = null;

    private ArrayList<RowKey> rowKeys;
    private ArrayList<ResultRow> results;

/** Instance data fields - End */

/** Instance construction methods - Begin */

    /**
     * Instance construction method
     *
     */
    public ScanState() {

        rowKeys = new ArrayList<RowKey>();
        results = new ArrayList<ResultRow>();
    }

/** Instance construction methods - End */

/** Instance methods details - Begin */

    /**
     * Sets the start time associated with the reader.
     *
     * @param segment Start segment.
     */
    public void setStartTime(Segment segment) {
        startTime = segment;
    }

    /**
     * Sets the stop time associated with the reader.
     *
     * @param segment End segment.
     */
    public void setEndTime(Segment segment) {
        endTime = segment;
    }

    /**
     * Assigns a row key to the current state.
     *
     * @param key Row key values.
     */
    public void addRowKey(RowKey key) {
        rowKeys.add(key);
    }

    /**
     * Returns a collection of get and/or scan results.
     *
     */
    public ArrayList<ResultRow> getResults() {
        return results;
    }

/** Instance methods details - End */
}
