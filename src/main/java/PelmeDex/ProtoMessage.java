package PelmeDex;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * A protocol buffers message.
 */
public interface ProtoMessage {

    /** Reads a message's fields from the wire. */
    interface Builder {
        Builder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException;
    }
}
