package PelmeDex;

/**
 * The operation a feed comes from, written in the feed as its rsb:operation element.
 */
public class OperationInfo {
    private final String name;

    public OperationInfo(String name) {
        this.name = name;
    }

    public String toXml() {
        return "<rsb:operation name=\"" + StringUtil.xmlEncode(name) + "\"/>";
    }
}
