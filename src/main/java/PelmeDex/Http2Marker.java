/*
 * Empty marker interface that declares no members.
 */
package PelmeDex;

public interface Http2Marker
{
}
