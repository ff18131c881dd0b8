/*
 * Builds an Atom-namespaced XML document in the inherited output buffer, one element per item
 * passed to writeFeed. The first writeFeed call writes the XML declaration and opening root tag,
 * and every later call appends one element. The buffer is flushed each time 151 elements have
 * piled up since the last flush. The root closing tag is not written anywhere in this class.
 */
package PelmeDex;

import java.util.Vector;

public class AtomXmlWriter extends ResultWriter {
    /**
     * Nothing in this class resets the flag, so one writer instance emits the header only once.
     */
    protected boolean headerWritten = false;
    protected int count = 0;

    @Override
    public void writeFeed(EvalContext context, AttributeItem item) throws HBaseException {
        if (!headerWritten) {
            writeHeader();

            headerWritten = true;
        }

        writeElement(item);

        count++;

        // The count is raised before this test, so the flush happens after the 151st element and
        // then after every further 151.
        if (count > 150) {
            flush(context);

            count = 0;
        }
    }

    protected void writeHeader() {
        output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        output.append("<" + entityName +
            " xmlns=\"" + "http://www.w3.org/2005/Atom" + "\" ");
        output.append("xmlns:m=\"" + getMetadataNamespace() + "\" >\r\n");
    }

    protected void writeElement(AttributeItem item) throws HBaseException {
        // With namespace "ns" and entityName "Orders", this produces the quoted text
        // "ns.OrdersOutput".
        String type = "\"" + namespace + "." + entityName + "Output\"";

        output.append(indent + "<element m:type=" + type + ">\r\n");

        if (isSelectAll(select)) {
            // Output all columns.
            Vector columns = item.getNames(null, true);

            for (int i = 0; i < columns.size(); i++) {
                String columnName = (String) columns.get(i);

                // Columns whose names end in "@type" are skipped, so they never become child
                // elements.
                if (columnName.endsWith("@type")) {
                    continue;
                }

                String value = item.getValue(columnName, true);

                if (value != null) {
                    output.append(childIndent + "<" + escapeXml(columnName) + ">");
                    output.append(escapeXml(value));
                    output.append("</" + escapeXml(columnName) + ">\r\n");
                } else {
                    // A null value becomes an empty element marked m:null="true", which a reader
                    // can tell apart from an empty string.
                    output.append(childIndent + "<" + escapeXml(columnName) + " m:null=\"true\"/>\r\n");
                }
            }
        } else {
            // Output only specified columns.
            for (int i = 0; i < select.getColumns().size(); i++) {
                String columnName = select.getColumns().get(i).getName();
                String value = item.getValue(columnName, true);
                
                if (value != null) {
                    output.append(childIndent + "<" + escapeXml(columnName) + ">");
                    output.append(escapeXml(value));
                    output.append("</" + escapeXml(columnName) + ">\r\n");
                } else {
                    output.append(childIndent + "<" + escapeXml(columnName) + " m:null=\"true\"/>\r\n");
                }
            }
        }

        output.append(indent + "</element>\r\n");
    }

    /**
     * Replaces the five XML special characters with entity references and copies every other
     * character unchanged, for example "a<b&c" becomes "a&lt;b&amp;c"; a null input returns null.
     */
    static String escapeXml(String s) {
        if (s == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
