package PelmeDex;

class DataFrame extends Frame {

	private int padLength = 0;
	private byte[] data = null;

	public void setData(byte[] buf, int off, int len) {
		this.data = new byte[len];
		if (len > 0) {
			System.arraycopy(buf, 0, this.data, 0, len);
		}
	}

	public int getPadLength() {
		return padLength;
	}

	public byte[] getData() {
		return data;
	}

	// Flag 0x1 marks the end of the stream.
	public boolean isEndStream() {
		return (this.getFlags() & 1) == 1;
	}

	public void setEndStream() {
		this.setFlags(this.getFlags() | 1);
	}

	@Override
	public byte[] encode() {
		FrameBuffer buf = new FrameBuffer();

		// padLen, marked by flag 0x8
		if (this.padLength > 0) {
			buf.writeByte((byte) this.padLength);
			this.setFlags(this.getFlags() | 8);
		}

		// Data
		buf.writeBytes(this.data);

		// Padding
		if (this.padLength > 0) {
			buf.writeBytes(new byte[this.padLength]);
		}

		this.setLength(0);
		this.setPayload(buf.toByteArray());

		return super.encode();
	}

	@Override
	public void decode(byte[] buf) {

		// Frame Header
		super.decode(buf);

		FrameBuffer frameBuf = new FrameBuffer(this.getPayload());
		int dataLen = this.getLength();

		// Padded frame: read the pad length
		if ((this.getFlags() & 8) == 8) {
			this.padLength = (frameBuf.readByte() & 0xFF);
			dataLen = dataLen - 1 - this.padLength;

			if (this.getPadLength() >= this.getLength()) {
				throw new LogException(1,
						"PROTOCOL_ERROR: Receive Data Frame with PadLength "
								+ this.getPadLength() + " more than dataLen " + dataLen + ".");
			}
		}

		this.data = frameBuf.readBytes(dataLen);
	}

}
