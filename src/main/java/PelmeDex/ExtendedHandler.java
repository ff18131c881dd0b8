/*
 * Marker interface that adds no members to BaseHandler.
 */
package PelmeDex;

public interface ExtendedHandler
    extends
        BaseHandler
{
}
