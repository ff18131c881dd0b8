/*
 * Callback receiving a long remaining amount and an int state.
 */
package PelmeDex;

interface EventListener
{
    void onEvent(long remaining, int state);
}
