package PelmeDex;

/**
 * Raised when a parsed message lacks one of its required fields.
 */
public class MessageStreamWriter extends RuntimeException {
    public MessageStreamWriter(AbstractMessage message) {
        super("Message missing required fields: " + message.getClass().getSimpleName());
    }
}
