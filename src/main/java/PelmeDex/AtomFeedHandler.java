package PelmeDex;

import java.util.Vector;

interface AtomFeedHandler {
    void writeFeed(
            ScopeContext outerContext,
            ScopeContext innerContext,
            String prefix,
            String namespace,
            Vector<String> qNames,
            byte[] attachmentData,
            Vector<byte[]> attachments
    );
}
