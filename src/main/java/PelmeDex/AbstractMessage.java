package PelmeDex;

import java.io.IOException;

public abstract class AbstractMessage implements ProtoMessage {
    protected int sizeCache = 0;

    MessageStreamWriter newStreamWriter() {
        return new MessageStreamWriter(this);
    }

    public abstract static class AbstractMessageBuilder<BuilderType extends AbstractMessageBuilder> implements ProtoMessage.Builder, Cloneable {
        public abstract BuilderType newBuilderInstance();

        public abstract BuilderType mergeFrom(CodedInput input, ExtensionRegistry extensionRegistry) throws IOException;

        public BuilderType mergeFromByteString(final ByteData data, final ExtensionRegistry extensionRegistry) throws InvalidMessageException {
            try {
                final CodedInput input = data.newInput();
                mergeFrom(input, extensionRegistry);
                input.checkLastTag(0);
            }
            catch (InvalidMessageException e) {
                throw e;
            }
            catch (IOException e2) {
                throw new RuntimeException("Reading from a ByteString threw an IOException (should never happen).", e2);
            }
            return (BuilderType)this;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public ProtoMessage.Builder mergeFromStream(final CodedInput input, final ExtensionRegistry extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }
    }
}
