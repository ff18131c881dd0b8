package PelmeDex;

/** The name, in the data source, of the object an ALTER TABLE alters. */
public interface SourceName {
}
