/*
 * Streams an Atom feed by building XML text in a buffer and writing it out piece by piece. The
 * first writeFeed or finish call writes the header once: the XML declaration, the opening feed tag
 * with every namespace declaration, the operation element and the generator. Each writeFeed then
 * appends one serialized element and flushes it, and finish appends the closing tag. configure is
 * meant to run before these, because it sets the response header element and the operation the
 * header writes. The prefix table filled by the header is passed to each serializer.
 */
package PelmeDex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @desc An ATOM feed writer for streaming XML data to the output stream.
 */
public class AtomFeedWriter extends ResponseWriter {
    /**
     * Buffer for accumulating XML content before writing to the output stream
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Set at the start of writeHeader so that the header is written only once, whichever call
     * triggers it.
     */
    private boolean headerWritten = false;
    /**
     * The response header element, taken from the context by configure or writeHeader. It supplies
     * the generator value, extra namespace URIs and the "_opname" fallback.
     */
    private AttributeItem feedElement = null;
    /**
     * When set, this stream is used instead of the context's output.
     */
    public OutputStream outputStream = null;
    public boolean autoFlush = true;
    /**
     * Reused for each prefix: set(prefix, namespace) fills its declaration, which is read right
     * after.
     */
    private NamespaceDecl prefixWriter = new NamespaceDecl();
    /**
     * Maps each prefix to its full xmlns attribute text. Every append is checked against it, so a
     * prefix is declared at most once on the feed tag.
     */
    private Hashtable declaredNamespaces = new Hashtable();
    /**
     * Built by configure and written as the first child of the feed element.
     */
    private OperationInfo operation = null;

    /******************************************************************************
     * Writes the Atom feed header to the buffer.
     *
     * @param context
     * Current evaluation context containing the response stream.
     * @param element
     * XML element whose namespaces are declared on the feed.
     ******************************************************************************/
    private void writeHeader(EvalContext context, AttributeItem element) {
        // Set first so that a later call cannot write the header a second time.
        headerWritten = true;

        // Write the required xml declaration
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        // Write the feed element
        buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
        // Write the rss namespace attribute
        buffer.append("xmlns:rsb=\"http://www.feeds.example/ns?FeedOps/v2/\" ");
        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");

        // The fixed prefixes are recorded as they are written, so the checks below skip them.
        declaredNamespaces.put("rsb", "xmlns:rsb=\"http://www.feeds.example/ns?FeedOps/v2/\"");
        buffer.append("xmlns:x=\"http://www.feeds.example/ns?FeedOps/v2/anonymous/\" ");
        declaredNamespaces.put("x", "xmlns:x=\"http://www.feeds.example/ns?FeedOps/v2/anonymous/\"");
        declaredNamespaces.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

        // Falls back to the response header when configure has not supplied one.
        if (context != null && this.feedElement == null)
            this.feedElement = context.response().header;

        if (this.feedElement != null) {
            // Stored on the header before it is serialized below, so the value appears in the
            // output.
            this.feedElement.setSingleValue("rss:generator", StringUtil.xmlEncode("FeedServer - http://www.feeds.example"));

            // Adds each namespace URI the header knows, except for prefixes already declared
            // above.
            HashMap namespaces = this.feedElement.getNamespaceUris();
            Enumeration enumeration = HashMaps.keys(namespaces);

            while (enumeration.hasMoreElements()) {
                String prefix = (String) enumeration.nextElement();
                String namespace = (String) namespaces.get(prefix);

                prefixWriter.set(prefix, namespace);

                if (declaredNamespaces.get(prefix) == null) {
                    declaredNamespaces.put(prefix, prefixWriter.declaration);
                    buffer.append(" " + prefixWriter.declaration);
                }
            }

            // Check for XML Serialization namespaces
            writeNamespaces(this.feedElement);
        }

        if (element != null) {
            // Only the element passed on the first call is scanned here, so later elements'
            // prefixes must already be declared or be handled by their serializer.
            writeNamespaces(element);
        }

        // Close the opening tag
        buffer.append(">");

        // Write the operation element
        if (operation != null) {
            buffer.append(operation.toXml());
        }

        // Write the generator element
        if (this.feedElement != null) {
            // The header element is serialized after the operation, as a fragment, with the prefix
            // table built above.
            ItemSerializer serializer = new ItemSerializer(declaredNamespaces, true, this.feedElement);
            serializer.fragment = true;
            serializer.standalone = false;
            buffer.append(serializer.serialize());
        } else {
            // With no header element, a fixed generator element is written instead.
            buffer.append("<generator uri=\""
                    + "http://www.feeds.example"
                    + "\" version=\"" + "v2"
                    + "\">" + StringUtil.xmlEncode("FeedServer - http://www.feeds.example") + "</generator>");
        }
    }

    /**
     * Declares on the feed tag any prefix used by the element's names that is still missing. For
     * example, "dc:title" is skipped because dc is already declared, and "foo:bar" is declared
     * with the element's URI for foo, or with the anonymous URI when the element has none. The
     * prefix "rss" is never declared here.
     */
    private void writeNamespaces(AttributeItem element) {
        String child;
        Vector children = element.getNames(null, true);

        for (int index = 0; index < children.size(); index++) {
            child = (String) children.elementAt(index);
            int colon = child.indexOf(':');

            if (colon != -1) {
                String prefix = child.substring(0, colon);

                if (!prefix.equals("rss") && declaredNamespaces.get(prefix) == null) {
                    String namespace = element.getNamespace(prefix);

                    if (namespace != null) {
                        prefixWriter.set(prefix, namespace);
                        declaredNamespaces.put(prefix, prefixWriter.declaration);
                        buffer.append(" " + prefixWriter.declaration);
                    } else {
                        declaredNamespaces.put(prefix,
                                "xmlns:" + prefix + "=\"" + "http://www.feeds.example/ns?FeedOps/v2/anonymous/" + "\"");
                        buffer.append(" xmlns:" + prefix + "=\"" + "http://www.feeds.example/ns?FeedOps/v2/anonymous/" + "\"");
                    }
                }
            } else {
                // Unprefixed names need the "x" prefix, which the header normally declares
                // already.
                if (declaredNamespaces.get("x") == null) {
                    declaredNamespaces.put("x", "xmlns:x=\"http://www.feeds.example/ns?FeedOps/v2/anonymous/\"");
                    buffer.append(" xmlns:x=\"http://www.feeds.example/ns?FeedOps/v2/anonymous/\"");
                }
            }
        }
    }

    /******************************************************************************
     * Writes the feed element to the output stream.
     *
     * @param context
     * Current evaluation context containing the response stream.
     * @param element
     * XML element containing the feed element.
     ******************************************************************************/
    @Override
    public void writeFeed(EvalContext context, AttributeItem element)
            throws HBaseException {
        // The header is written lazily, so that the first element's prefixes can join the feed
        // tag.
        if (!headerWritten) {
            writeHeader(context, element);
            headerWritten = true;
        }

        // Serialize the feed
        ItemSerializer serializer = new ItemSerializer(declaredNamespaces, false, element);
        serializer.fragment = true;

        buffer.append(serializer.serialize());

        // Each element is sent straight away instead of being held until finish.
        flushBuffer(context);
    }

    private void flushBuffer(EvalContext context)
            throws HBaseException {
        try {
            OutputStream stream = outputStream;
            // The text is encoded as UTF-8, matching the encoding in the XML declaration.
            byte[] buf = ByteStringUtils.toUtf8Bytes(buffer.toString());

            // Determine the correct stream to write to
            if (stream == null && context.output != null) {
                stream = context.output;
            }

            // Write the buffer content to the output stream
            if (stream != null) {
                stream.write(buf);
                stream.flush();
            }

            // Clear buffer after writing
            buffer = new StringBuffer();
        } catch (Exception ex) {
            // Any failure, including an I/O error, is rethrown as an HBaseException that carries
            // the cause's message.
            throw new HBaseException("rsb:atom_repsonse",
                    "Unable to write an ATOM feed to the response stream."
                            + "The write failed because of the following error."
                            + ErrorCodeException.messageOf(ex));
        }
    }

    @Override
    public void configure(EvalContext context)
            throws HBaseException {
        if (feedElement == null) {
            feedElement = context.response().header;
        }

        // The name on top of the call stack wins. "_opname" on the header is read only when the
        // stack is empty.
        if (context.callStack.size() > 0) {
            String operationName = (String) context.callStack.peek();

            if (operationName != null) {
                operation = new OperationInfo(operationName);
            }
        } else {
            String opname = feedElement.getValue("_opname", false);

            if (opname != null) {
                operation = new OperationInfo(opname);
            }
        }
    }

    /** Ends the feed: writes its start when no item came, then the closing tag. */
    public void finish(EvalContext context) throws HBaseException {
        if (!headerWritten) {
            // A null element means only the fixed and header namespaces are declared.
            writeHeader(context, null);
        }
        buffer.append("</feed>");
        flushBuffer(context);
    }
}
