package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SegmentTest {

    private static final Delimiters X12 = new Delimiters('*', '*', ':', '&', '^', '~');

    // BEG01 ID (00|05), BEG03 AN 2..5, C040 optional composite (AN 1..3, optional AN 1..3), BEG05 DT 6..8
    private static final SegmentSchema BEG = new SegmentSchema("BEG", "Beginning Segment", new Field(2, "BEG"),
            new SimpleSchema("BEG01", false, 2, 2, 2, "00", "05"),
            new SimpleSchema("BEG03", false, 1, 2, 5),
            new CompositeSchema("C040", true, new SimpleSchema("C04001", false, 1, 1, 3),
                    new SimpleSchema("C04002", true, 1, 1, 3)),
            new SimpleSchema("BEG05", false, 5, 6, 8));

    @Test
    void buildsSegmentAndReadsBackByPosition() {
        Segment seg = new Segment();
        seg.setSegmentName("N1");
        seg.setElementValue(0, "ST");
        seg.getElement(0).selectRepeat(1);
        seg.setElementValue(0, "BT");
        seg.setElementValue(2, 1, "B");
        seg.setElementValue(3, 0, 1, "Y");
        seg.setElementValue(5, "");
        StringBuilder sb = new StringBuilder();
        seg.build(X12, 0, false, sb);
        assertEquals("N1*ST^BT**:B*&Y~", sb.toString());
        sb.setLength(0);
        seg.build(X12, 0, true, sb);
        assertEquals("N1*ST^BT**:B*&Y**~", sb.toString());
        seg.clearAllValues();
        assertEquals("ST", seg.getElementValue(0));
        assertEquals("B", seg.getElement(2).getComponents().get(1).getValue());
        assertThrows(ErrorCodeException.class, () -> seg.getElementValue(6));

        Segment parsed = new Segment();
        parsed.setSegmentName("N1");
        parsed.addElement(new Element());
        for (String value : new String[] {"A", "B"}) {
            Component comp = new Component();
            comp.setValue(value);
            parsed.setLastComponent(comp, true);
        }
        parsed.setLastValue(X12);
        assertEquals("A:B", parsed.findElement("n101").getValue());
    }

    @Test
    void validationReportsX12CodesAndPositions() {
        assertEquals("", errors(false, "00", "PO1", "AB:C", "20240229"));
        assertEquals("1@4", errors(false, "00", "PO1", "AB"));
        assertEquals("1@2 8@4 3@5", errors(false, "00", null, "AB", "20240230", "X"));
        assertEquals("7@1 4@2 5@3", errors(false, "01", "P", "ABCD", "240101"));
        assertEquals("3@5 1@2 8@4", errors(true, "00", null, "AB", "20240230", "X"));
    }

    @Test
    void adaptersGiveSegmentNameCodeAndType() {
        Segment seg = new Segment();
        seg.setSchema(new SegmentSchema("GS", "Functional Group Header", new Field(2, "GS")));
        FgTypeAdapter group = new FgTypeAdapter(seg);
        assertEquals("GS FG 4", group.getName() + " " + group.getCode() + " " + group.getTypeId());
        assertSame(seg, group.getSource());
        TableNameWrapper table = new TableNameWrapper(seg);
        assertEquals("GS Functional Group Header", table.getName() + " " + table.getText());
        TextNode text = new TextNode("x");
        text.setParent(table);
        assertSame(seg, text.getParentNode());
        assertEquals(2, text.getKind());
        assertEquals("GS", seg.getSegmentId());
    }

    /** Validates a BEG segment (element 3 split on ':') and lists the element codes at their positions. */
    private static String errors(boolean all, String... values) {
        Segment seg = new Segment();
        seg.setSchema(BEG);
        for (int i = 0; i < values.length; i++) {
            String[] parts = values[i] == null ? new String[0] : values[i].split(":");
            for (int c = 0; c < parts.length; c++) {
                if (i == 2) {
                    seg.setElementValue(i, c, parts[c]);
                } else {
                    seg.setElementValue(i, parts[c]);
                }
            }
        }
        seg.setModified(true);
        StringBuilder found = new StringBuilder();
        ErrorListener listener = (type, msg, segIndex, segName, loopId, segCode, elemCode, position, start, end) ->
                found.append(' ').append(elemCode).append('@').append(position);
        if (all) {
            seg.validateAll(listener);
        } else {
            seg.validate(listener, true);
        }
        return found.toString().trim();
    }
}
