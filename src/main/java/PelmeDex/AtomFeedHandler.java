/*
 * Declares one callback that takes two evaluation contexts, a prefix and namespace, a list of
 * names and attachment bytes.
 */
package PelmeDex;

import java.util.Vector;

interface AtomFeedHandler {
    void writeFeed(
            EvalContext outerContext,
            EvalContext innerContext,
            String prefix,
            String namespace,
            Vector<String> qNames,
            byte[] attachmentData,
            Vector<byte[]> attachments
    );
}
