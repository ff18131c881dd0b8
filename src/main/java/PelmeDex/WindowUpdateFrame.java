package PelmeDex;

/** HTTP/2 WINDOW_UPDATE frame (type 8): the 31-bit window size increment. */
class WindowUpdateFrame extends Frame {

    private int increment = 0;

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    @Override
    public byte[] toBytes() {
        FrameBuffer buf = new FrameBuffer();
        buf.writeInt(increment & 0x7FFFFFFF);
        setType(8);
        setBody(buf.toByteArray());
        return super.toBytes();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        increment = new FrameBuffer(getBody()).readInt() & 0x7FFFFFFF;
    }
}
