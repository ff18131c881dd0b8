package PelmeDex;

import java.io.IOException;

/**
 * A protocol buffers message.
 */
public interface ProtoMessage {

    /** Reads a message's fields from the wire. */
    interface Builder {
        Builder mergeFromStream(CodedInput input, ExtensionRegistry extensionRegistry) throws IOException;
    }
}
