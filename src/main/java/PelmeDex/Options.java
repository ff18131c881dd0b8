package PelmeDex;

/** Options of reading a result (ResultReader.setOptions). */
public interface Options {
}
