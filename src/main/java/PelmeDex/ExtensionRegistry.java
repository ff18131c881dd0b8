package PelmeDex;

/**
 * The protocol buffers extensions known when parsing; the HBase REST messages use none.
 */
public final class ExtensionRegistry {
}
