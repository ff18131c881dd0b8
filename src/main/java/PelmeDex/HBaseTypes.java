/*
 * Declares no members; it is an empty interface.
 */
package PelmeDex;

public interface HBaseTypes
{
}
