package PelmeDex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an updategram (SQL Server's XML updategram): its sync blocks, each of before and after parts
 * whose elements are rows (the element's name is the table, its attributes the columns' values).
 * The rows of a before part and of the after part that follows it are paired by updg:id, else in order.
 */
public class UpdategramParser {
    private final List<SyncBlock> blocks = new ArrayList<SyncBlock>();

    public UpdategramParser(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // an updategram declares no DTD: one is refused, and with it any external entity
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        NodeList elements = root.getElementsByTagName("*");
        for (int i = -1; i < elements.getLength(); i++) {
            Element sync = (i < 0) ? root : (Element) elements.item(i);
            if (!"sync".equals(localName(sync))) {
                continue;
            }
            SyncBlock block = new SyncBlock();
            List<Element> before = new ArrayList<Element>();
            for (Element part : children(sync)) {
                if ("before".equals(localName(part))) {
                    pair(block, before, new ArrayList<Element>());
                    before = children(part);
                } else if ("after".equals(localName(part))) {
                    pair(block, before, children(part));
                    before = new ArrayList<Element>();
                }
            }
            pair(block, before, new ArrayList<Element>());
            blocks.add(block);
        }
    }

    public SyncBlock[] getSyncBlocks() {
        return blocks.toArray(new SyncBlock[0]);
    }

    /** Pairs each after row with the before row of its updg:id, else of its place: an update; the other rows are inserted or deleted. */
    private static void pair(SyncBlock block, List<Element> before, List<Element> after) {
        List<Element> deleted = new ArrayList<Element>(before);
        for (int i = 0; i < after.size(); i++) {
            Element old = null;
            for (int j = 0; j < before.size(); j++) {
                old = (old == null && id(before.get(j), j).equals(id(after.get(i), i))) ? before.get(j) : old;
            }
            deleted.remove(old);
            block.add(new SyncOperation(after.get(i).getTagName(), values(old), values(after.get(i))));
        }
        for (Element row : deleted) {
            block.add(new SyncOperation(row.getTagName(), values(row), values(null)));
        }
    }

    private static String id(Element row, int place) {
        return row.hasAttribute("updg:id") ? "id " + row.getAttribute("updg:id") : "place " + place;
    }

    /** The row's columns and values: its attributes but those of the updategram (updg:) and namespaces. */
    private static Map<String, String> values(Element row) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        NamedNodeMap attributes = (row == null) ? null : row.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            if (!name.startsWith("updg:") && !name.startsWith("xmlns")) {
                values.put(name, attributes.item(i).getNodeValue());
            }
        }
        return values;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static String localName(Element element) {
        return element.getTagName().substring(element.getTagName().indexOf(':') + 1);
    }
}
