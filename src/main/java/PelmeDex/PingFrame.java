package PelmeDex;

/**
 * A Frame carrying a binary payload. The lowest bit of the flags can be set to mark the payload.
 */
class PingFrame extends Frame
{
	private byte[] payload = null;

        /**
         * Sets the value for the payload.
         *
         * @param payload payload
         */
	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

        /**
         * Gets the payload. This may be the same instance of payload set by {@link #setPayload(byte[])}
         *
         * @return payload the payload.
         */
	public byte[] getPayload()
	{
		return payload;
	}

        /**
         * Gets whether or not the flag is set for this packet.
         *
         * @return true if set
         */
	public boolean isFlagSet()
	{	
		return ((getFlags() & 1) == 1);
	}

        /**
         * Sets the lowest bit of the flags.
         */
	public void setFlag()
	{
		int flags = getFlags();
		flags|=1;
		setFlags(flags);
	}

	@Override
	public byte[] toBytes()
	{
		FrameBuffer fb = new FrameBuffer();
		fb.putBytes(payload);

		setType(6);
		setBody(fb.toByteArray());
		return super.toBytes();
	}

	@Override
	public void parse(byte[] dataArray)
	{
		super.parse(dataArray);
		payload = new FrameBuffer(getBody()).readBytes();
	}
}
