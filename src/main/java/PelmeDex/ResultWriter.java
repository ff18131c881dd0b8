package PelmeDex;

import java.io.IOException;

/**
 * A writer of rows as an OData-style XML document: the rows are collected in output, flush
 * writes them to the response stream and finish closes the document's root (entityName).
 */
public abstract class ResultWriter extends ResponseWriter {
    /** The root element and the entity type's name, and the namespace of the type. */
    public String entityName = "rows";
    public String namespace = "PelmeDex";
    protected StringBuffer output = new StringBuffer();
    protected String indent = "  ";
    protected String childIndent = "    ";
    private boolean flushed = false;

    /** Writes the XML declaration and the root's start tag to output. */
    protected abstract void writeHeader();

    protected String getMetadataNamespace() {
        return "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    }

    protected void flush(EvalContext context) throws HBaseException {
        try {
            if (context.output != null) {
                context.output.write(ByteStringUtils.toUtf8Bytes(output.toString()));
                context.output.flush();
            }
            flushed = true;
            output = new StringBuffer();
        } catch (IOException e) {
            throw new HBaseException("rsb:xml_response", "Unable to write the rows to the response: " + ErrorCodeException.messageOf(e));
        }
    }

    /** Ends the document: writes its start when no row came, then closes the root. */
    public void finish(EvalContext context) throws HBaseException {
        if (!flushed && output.length() == 0) {
            writeHeader();
        }
        output.append("</" + entityName + ">\r\n");
        flush(context);
    }
}
