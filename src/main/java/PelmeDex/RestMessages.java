package PelmeDex;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The HBase REST server's protocol buffers messages, as its .proto files number their fields
 * (TableListMessage, StorageClusterStatusMessage, CellSetMessage, CellMessage). Read only.
 */
public final class RestMessages {

    /** A message that reads its own fields; fields it does not know are skipped. */
    abstract static class Message extends AbstractMessage {
        abstract void readField(int tag, CodedInputStream input) throws IOException;

        boolean isInitialized() {
            return true;
        }
    }

    static final class Parser<M extends Message> extends AbstractMessage.AbstractMessageBuilder<Parser<M>> {
        private final Supplier<M> factory;
        final M message;

        Parser(Supplier<M> factory) {
            this.factory = factory;
            this.message = factory.get();
        }

        @Override
        public Parser<M> newBuilderInstance() {
            return new Parser<>(factory);
        }

        @Override
        public Parser<M> mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) message.readField(tag, input);
            return this;
        }
    }

    static <M extends Message> M parse(ByteString data, Supplier<M> factory) throws InvalidProtocolBufferException {
        M message = new Parser<>(factory).mergeFromByteString(data, null).message;
        if (!message.isInitialized()) throw message.newUninitializedMessageException();
        return message;
    }

    /** TableList { repeated string name = 1; } */
    public static final class TableList extends Message {
        private final List<String> names = new ArrayList<>();

        public static TableList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(ByteString.copyFrom(data), TableList::new);
        }

        public int getCount() {
            return names.size();
        }

        public String getName(int index) {
            return names.get(index);
        }

        @Override
        void readField(int tag, CodedInputStream input) throws IOException {
            if (tag == (1 << 3 | 2)) names.add(input.readBytes().toStringUtf8());
            else input.skipField(tag);
        }
    }

    /** StorageClusterStatus { repeated Node liveNodes = 1; ... } */
    public static final class ClusterStatus extends Message {
        private final List<Node> nodes = new ArrayList<>();

        public static ClusterStatus parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(ByteString.copyFrom(data), ClusterStatus::new);
        }

        public int getNodeCount() {
            return nodes.size();
        }

        public Node getNode(int index) {
            return nodes.get(index);
        }

        @Override
        void readField(int tag, CodedInputStream input) throws IOException {
            if (tag == (1 << 3 | 2)) nodes.add(parse(input.readBytes(), Node::new));
            else input.skipField(tag);
        }

        /** Node { required string name = 1; ... repeated Region regions = 6; } */
        public static final class Node extends Message {
            private final List<Region> regions = new ArrayList<>();

            public int getRegionCount() {
                return regions.size();
            }

            public Region getRegion(int index) {
                return regions.get(index);
            }

            @Override
            void readField(int tag, CodedInputStream input) throws IOException {
                if (tag == (6 << 3 | 2)) regions.add(parse(input.readBytes(), Region::new));
                else input.skipField(tag);
            }
        }

        /** Region { required bytes name = 1; ... } */
        public static final class Region extends Message {
            private ByteString name = null;

            public ByteString getName() {
                return name;
            }

            @Override
            void readField(int tag, CodedInputStream input) throws IOException {
                if (tag == (1 << 3 | 2)) name = input.readBytes();
                else input.skipField(tag);
            }

            @Override
            boolean isInitialized() {
                return name != null;
            }
        }
    }

    /** CellSet { repeated Row rows = 1; } */
    public static final class CellSet extends Message {
        private final List<Row> rows = new ArrayList<>();

        public static CellSet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(ByteString.copyFrom(data), CellSet::new);
        }

        public Row getRow(int index) {
            return rows.get(index);
        }

        public int getRowCount() {
            return rows.size();
        }

        @Override
        void readField(int tag, CodedInputStream input) throws IOException {
            if (tag == (1 << 3 | 2)) rows.add(parse(input.readBytes(), Row::new));
            else input.skipField(tag);
        }

        /** Row { required bytes key = 1; repeated Cell values = 2; } */
        public static final class Row extends Message {
            private ByteString key = null;
            private final List<Cell> cells = new ArrayList<>();

            public ByteString getKey() {
                return key;
            }

            public int getCellCount() {
                return cells.size();
            }

            public Cell getCell(int index) {
                return cells.get(index);
            }

            @Override
            void readField(int tag, CodedInputStream input) throws IOException {
                if (tag == (1 << 3 | 2)) key = input.readBytes();
                else if (tag == (2 << 3 | 2)) cells.add(parse(input.readBytes(), Cell::new));
                else input.skipField(tag);
            }

            @Override
            boolean isInitialized() {
                return key != null;
            }
        }

        /** Cell { bytes row = 1; bytes column = 2; int64 timestamp = 3; bytes data = 4; } */
        public static final class Cell extends Message {
            private ByteString column = ByteString.EMPTY;
            private ByteString value = ByteString.EMPTY;
            private long timestamp = 0;

            public ByteString getColumn() {
                return column;
            }

            public ByteString getValue() {
                return value;
            }

            public long getTimestamp() {
                return timestamp;
            }

            @Override
            void readField(int tag, CodedInputStream input) throws IOException {
                if (tag == (2 << 3 | 2)) column = input.readBytes();
                else if (tag == (3 << 3)) timestamp = input.readInt64();
                else if (tag == (4 << 3 | 2)) value = input.readBytes();
                else input.skipField(tag);
            }
        }
    }
}
