package PelmeDex;

/** A reader of rows (the SQL token reader reads tokens as rows). */
public interface DataReader {
}
