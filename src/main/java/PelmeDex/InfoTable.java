package PelmeDex;

/** A table of facts about a source: its data types, its identifier rules or its keywords. */
public interface InfoTable {
}
