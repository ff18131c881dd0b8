package PelmeDex;

import java.util.Vector;

class ContinuationFrame extends Frame
{
	private byte[] rawBytes = null;
    private Vector headers = new Vector();
    private Http2Stream source = null;

    public Vector getHeaders()
    {
        return headers;
    }

   public boolean isFlagSet()
   {
	   return (getFlags() & 0x4) == 4;
   }
   
    public ContinuationFrame(Http2Stream source)
    {
        this.source = source;
    }

    @Override
    public byte[] toBytes()
    {
        FrameBuffer f = new FrameBuffer();
        f.putBytes(rawBytes);
        setType(9);
        setBody(f.toByteArray());

        return super.toBytes();
    }

    @Override
    public void parse(byte[] dataBytes)
    {
        super.parse(dataBytes);
        rawBytes = (new FrameBuffer(getBody()).readBytes());
        headers = this.source.decodeBlock(this.rawBytes, getLength(), isFlagSet());
    }
}
