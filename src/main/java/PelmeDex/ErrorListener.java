package PelmeDex;

/**
 * Receives EDI validation errors in the terms of an X12 999 acknowledgment.
 */
interface ErrorListener {

    /**
     * @param type     error kind
     * @param msg      readable message
     * @param segIndex position of the segment in its transaction set
     * @param segName  segment id, e.g. "BEG"
     * @param loopId   loop identifier
     * @param segCode  IK3 segment syntax error code ("8": segment has data element errors)
     * @param elemCode IK4 element syntax error code ("1" missing, "4"/"5" too short/long, ...)
     * @param position 1-based element position in the segment
     * @param start    start offset in the source text
     * @param end      end offset in the source text
     */
    void report(int type, String msg, int segIndex, String segName, String loopId, String segCode,
                String elemCode, int position, int start, int end);
}
