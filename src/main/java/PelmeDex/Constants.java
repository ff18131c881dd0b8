package PelmeDex;

class Constants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] NEWLINE = { '\r', '\n' };
}
