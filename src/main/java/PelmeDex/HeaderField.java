package PelmeDex;

/** One HTTP header, and an entry of the HPACK header table. */
class HeaderField {

    private final String name;
    private final String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The entry's size in the HPACK dynamic table (RFC 7541, 4.1). */
    public int size() {
        return ByteStringUtils.toBytes(name).length + ByteStringUtils.toBytes(value).length + 32;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderField && name.equals(((HeaderField) o).name) && value.equals(((HeaderField) o).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
