/*
 * Marker interface that adds nothing to LogOutput.
 */
package PelmeDex;

public interface Tagged extends LogOutput {
}
