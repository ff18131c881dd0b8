package PelmeDex;

/** A directory that holds file entries (the parent of a FileEntry). */
public interface FileContainer {
}
