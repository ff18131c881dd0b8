package PelmeDex;

/** HBase's PrefixFilter: the rows whose key starts with the prefix. */
public class PrefixFilter extends Filter {

    public PrefixFilter(String prefix) {
        this.value = prefix;
    }

    @Override
    public String toJson() {
        return "{\"type\":\"PrefixFilter\",\"value\":\"" + StringUtil.base64Encode(value) + "\"}";
    }
}
