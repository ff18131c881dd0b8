/*
 * Models a frame whose body carries payload bytes with optional padding. Flag bit 0x1 marks end of
 * stream and bit 0x8 marks padding. toBytes builds the body from the data and the pad settings and
 * then defers to the base frame for serialization. parse reads the base header first and then
 * splits the body into data and padding.
 */
package PelmeDex;

class DataFrame extends Frame {

	private int padLength = 0;
	private byte[] data = null;

	public void setData(byte[] buf, int off, int len) {
		// The bytes are copied into a new array, so later changes to buf do not change this frame;
		// a len of 0 leaves an empty array.
		this.data = new byte[len];
		if (len > 0) {
			System.arraycopy(buf, off, this.data, 0, len);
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
	public byte[] toBytes() {
		// The body is laid out as an optional one-byte pad length, then the data, then padLength
		// zero bytes.
		FrameBuffer buf = new FrameBuffer();

		// padLen, marked by flag 0x8
		if (this.padLength > 0) {
			buf.putByte((byte) this.padLength);
			this.setFlags(this.getFlags() | 8);
		}

		// Data
		buf.putBytes(this.data);

		// Padding
		if (this.padLength > 0) {
			buf.putBytes(new byte[this.padLength]);
		}

		this.setLength(0);
		this.setBody(buf.toByteArray());

		return super.toBytes();
	}

	@Override
	public void parse(byte[] buf) {

		// Frame Header
		super.parse(buf);

		FrameBuffer frameBuf = new FrameBuffer(this.getBody());
		int dataLen = this.getLength();

		// Padded frame: read the pad length
		if ((this.getFlags() & 8) == 8) {
			// Masking with 0xFF reads the byte as unsigned, so the pad length ranges from 0 to
			// 255.
			this.padLength = (frameBuf.readByte() & 0xFF);
			// The pad-length byte and the padding are removed from the payload size. Example: a
			// length of 20 with padLength 5 leaves 20 - 1 - 5 = 14 data bytes.
			dataLen = dataLen - 1 - this.padLength;

			if (this.getPadLength() >= this.getLength()) {
				throw new ErrorCodeException(1,
						"PROTOCOL_ERROR: Receive Data Frame with PadLength "
								+ this.getPadLength() + " more than dataLen " + dataLen + ".");
			}
		}

		this.data = frameBuf.readBytes(dataLen);
	}

}
