package PelmeDex;

import java.io.IOException;

/**
 * Raised when bytes are not a valid protocol buffers message.
 */
public class InvalidMessageException extends IOException {
    public InvalidMessageException(String message) {
        super(message);
    }
}
