/*
 * Declares no members of its own; it only extends Operation.
 */
package PelmeDex;

public interface HBaseOperation extends Operation
{
}
