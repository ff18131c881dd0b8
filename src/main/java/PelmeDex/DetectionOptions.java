package PelmeDex;

/** The data types a TypeDetector looks for in the values; reset() turns each one off. */
public class DetectionOptions {
    public boolean detectBoolean;
    public boolean detectInteger;
    public boolean detectLong;
    public boolean detectDouble;
    public boolean detectDate;
    public boolean detectTimestamp;
    /** An empty value tells nothing of the type; without this it makes the column a string. */
    public boolean detectNulls;

    public void reset() {
        detectBoolean = false;
        detectInteger = false;
        detectLong = false;
        detectDouble = false;
        detectDate = false;
        detectTimestamp = false;
        detectNulls = false;
    }
}
