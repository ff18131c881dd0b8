/*
 * Callback for either an error code with a message, or data bytes under a topic.
 */
package PelmeDex;

public interface ResultCallback {

    void onError(int code, String message);

    void onData(String topic, byte[] buf);
}
