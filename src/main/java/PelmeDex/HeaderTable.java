package PelmeDex;

import java.util.LinkedList;

/** HPACK header table (RFC 7541, 2.3): the static table (indices 1 to 61), then the dynamic table, newest entry first. */
class HeaderTable {

    /** RFC 7541, Appendix A: name and value of each static entry. */
    private static final String[] STATIC = {
        ":authority", "", ":method", "GET", ":method", "POST", ":path", "/", ":path", "/index.html",
        ":scheme", "http", ":scheme", "https", ":status", "200", ":status", "204", ":status", "206",
        ":status", "304", ":status", "400", ":status", "404", ":status", "500", "accept-charset", "",
        "accept-encoding", "gzip, deflate", "accept-language", "", "accept-ranges", "", "accept", "",
        "access-control-allow-origin", "", "age", "", "allow", "", "authorization", "", "cache-control", "",
        "content-disposition", "", "content-encoding", "", "content-language", "", "content-length", "",
        "content-location", "", "content-range", "", "content-type", "", "cookie", "", "date", "", "etag", "",
        "expect", "", "expires", "", "from", "", "host", "", "if-match", "", "if-modified-since", "",
        "if-none-match", "", "if-range", "", "if-unmodified-since", "", "last-modified", "", "link", "",
        "location", "", "max-forwards", "", "proxy-authenticate", "", "proxy-authorization", "", "range", "",
        "referer", "", "refresh", "", "retry-after", "", "server", "", "set-cookie", "",
        "strict-transport-security", "", "transfer-encoding", "", "user-agent", "", "vary", "", "via", "",
        "www-authenticate", ""
    };
    private static final int STATIC_COUNT = STATIC.length / 2;

    private final LinkedList<HeaderField> entries = new LinkedList<HeaderField>();
    private int size = 0;
    private int maxSize = 4096;

    public void clear() {
        entries.clear();
        size = 0;
    }

    public HeaderField get(int index) {
        if (index >= 1 && index <= STATIC_COUNT) {
            return new HeaderField(STATIC[2 * index - 2], STATIC[2 * index - 1]);
        }
        if (index > STATIC_COUNT && index <= STATIC_COUNT + entries.size()) {
            return entries.get(index - STATIC_COUNT - 1);
        }
        throw new ErrorCodeException(9, "COMPRESSION_ERROR: header table index " + index + " out of range.");
    }

    /** Index of the entry with this name and value, or -1. */
    public int indexOf(HeaderField field) {
        return find(field.getName(), field.getValue());
    }

    /** Index of the first entry with this name, or -1. */
    public int indexOf(String name) {
        return find(name, null);
    }

    private int find(String name, String value) {
        for (int i = 1; i <= STATIC_COUNT + entries.size(); i++) {
            HeaderField f = get(i);
            if (f.getName().equals(name) && (value == null || f.getValue().equals(value))) return i;
        }
        return -1;
    }

    public void add(String name, String value) {
        HeaderField field = new HeaderField(name, value);
        entries.addFirst(field);
        size += field.size();
        evict();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        evict();
    }

    private void evict() {
        while (size > maxSize) size -= entries.removeLast().size();
    }
}
