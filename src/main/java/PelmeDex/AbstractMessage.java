/*
 * Provides the base for protobuf-style messages built on the protobuf runtime. Each message
 * carries a serialized-size cache, and its nested builder type decodes bytes by delegating to a
 * subclass's mergeFrom. mergeFromByteString wraps a ByteString in a CodedInputStream, merges it
 * and then checks that the input ended at a clean boundary. mergeFromStream forwards straight to
 * the same mergeFrom.
 */
package PelmeDex;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.List;

public abstract class AbstractMessage implements ProtoMessage {
    /**
     * Cached serialized size, which starts at 0; it is protected so subclasses can read and set
     * it.
     */
    protected int sizeCache = 0;

    /**
     * Lists only the simple class name as the single missing-field entry.
     */
    UninitializedMessageException newUninitializedMessageException() {
        return new UninitializedMessageException(List.of(getClass().getSimpleName()));
    }

    public abstract static class AbstractMessageBuilder<BuilderType extends AbstractMessageBuilder> implements ProtoMessage.Builder, Cloneable {
        public abstract BuilderType newBuilderInstance();

        public abstract BuilderType mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException;

        public BuilderType mergeFromByteString(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            try {
                final CodedInputStream input = data.newCodedInput();
                mergeFrom(input, extensionRegistry);
                // checkLastTagWas(0) throws InvalidProtocolBufferException when mergeFrom stopped
                // on an end-group tag rather than at the end of the data.
                input.checkLastTagWas(0);
            }
            catch (InvalidProtocolBufferException e) {
                throw e;
            }
            catch (IOException e2) {
                // Wraps any other IOException, which a ByteString-backed stream is not expected to
                // raise, in an unchecked exception.
                throw new RuntimeException("Reading from a ByteString threw an IOException (should never happen).", e2);
            }
            // Unchecked cast that holds when BuilderType is the concrete builder subclass itself.
            return (BuilderType)this;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public ProtoMessage.Builder mergeFromStream(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }
    }
}
