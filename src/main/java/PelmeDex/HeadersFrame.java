/*
 * Builds and parses HTTP/2 HEADERS frames and carries the HPACK coding they need. toBytes writes
 * the optional pad length, the priority fields, the header block and the padding, in that order.
 * The header block is encoded from the owning stream's headers against the session's encoder
 * table. parse reads the same layout back and hands the block to the stream for decoding.
 * encodeInteger and decodeInteger supply the prefix-integer form that the header encoder and
 * decoder build on, and both tables belong to the session and change as blocks are coded, so
 * results depend on the order blocks are processed.
 */
package PelmeDex;

import java.util.Vector;

/** HTTP/2协议的HEADERS帧 */

class HeadersFrame extends Frame { 
 /** HTTP逐跳数据头名列表 */ 
 private static final String[] hopByHopHeaders = { "connection", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade" }; 

 /** 编码数据头时是否对文本进行赫夫曼压缩 */ 
 private boolean huffman = true; 
 /** PADDED标志设置时有效载荷开头的1字节无符号整数, 描述填充数据的长度 */ 
 private int padLength = 0; 
 /** PRIORITY标志设置时的1字节无符号整数, 依赖流的权重 */ 
 private int weight = 0; 
 /** PRIORITY标志设置时的4字节流依赖 */ 
 private int streamDependency = 0; 
  
 /** HTTP数据头列表 */ 
 private Vector headers = new Vector(); 
  
 /** 该帧对应的流对象 */ 
 private Http2Stream stream = null; 

 /** 设置编码数据头时是否进行赫夫曼压缩 */ 
 public void setHuffman(boolean huffman) { 
 this.huffman = huffman; 
 } 
  
 /** 获取HEADERS帧对应的所有HTTP数据头 */ 
 public Vector getHeaders() { 
	 return headers; 
 } 
  
 public boolean isEndStream() {		 
	 return (getFlags() & 0x01)==0x01;		 
 } 
 
 public boolean isEndHeaders() {		 
	 return (getFlags() & 0x04)==0x04;		 
 } 
 
 /**
  * PRIORITY is bit 0x20; when it is set, toBytes writes and parse reads a 4-byte dependency
  * followed by a 1-byte weight.
  */
 public boolean isPriority() {		 
	 return (getFlags() & 0x20)==0x20;		 
 }
 
 public void markEndStream() {		 
	 setFlags(getFlags() | 0x01);
 } 
 
 public void markEndHeaders() {
	 setFlags(getFlags() | 0x04);
 }
	

 /**
  * toBytes and parse both dereference stream, so it must be non-null before either runs.
  */
 public HeadersFrame(Http2Stream stream) { 
	 this.stream = stream; 
 } 
 
 /** 判定HTTP数据头名是否是逐跳数据头 
  * @param name 数据头名 
  * @param value 数据头值 
  * @return 若是逐跳数据头, 则返回true; 否则返回false */ 
 public static boolean isHopByHopHeader( 
 String name, String value) {		 
	 // Matches case-insensitively against each listed name; te counts as hop-by-hop unless its
	 // value is trailers, so value must be non-null whenever name is te. Example: (TE, gzip) gives
	 // true, (te, Trailers) gives false.
	 for (int i = 0; i < hopByHopHeaders.length; ++i) {
		 if (name.equalsIgnoreCase(hopByHopHeaders[i])) {
			 return true; 
		 } else if (name.equalsIgnoreCase("te") && !value.equalsIgnoreCase("trailers")) {
			 return true; 
		 } 
	 } 
	 return false; 
 } 
  
 /** 生成HEADERS帧的字节序列
  *  @return byte[] 生成的数据帧 */ 
 @Override
 public byte[] toBytes() {		 
	 FrameBuffer data = new FrameBuffer(); 
	  
	 // A positive padLength puts the pad length byte first and sets PADDED (0x08), matching the
	 // padLength zero bytes appended after the block.
	 if (padLength > 0) {		 
		 data.putByte(padLength);	 
		 setFlags(getFlags() | 0x08); 
	 } 
	 
	 if (isPriority()) {		 
		 data.writeInt(streamDependency);				 
		 data.putByte(weight); 
	 } 

	 // Encodes stream.headers, not this frame's headers field; literals are added to the session's
	 // encoder table, so a repeated toBytes call may emit index references instead.
	 data.putBytes(encodeHeaders(huffman, stream.headers, 
	 stream.getSession().getEncoderTable(), stream.getSession().getNeverIndexedHeaders())); 
	  
	 if (padLength > 0) {
		 data.putBytes(new byte[padLength]);				 
	 } 

	 setType(1);
	 setBody(data.toByteArray());
	  
	 return super.toBytes(); 
 } 
 
 /** 解析携带HTTP数据头的HEADERS帧. 
  * @param payload 需要解析的载荷 */ 
 @Override
 public void parse(byte[] payload) {
	 super.parse(payload); 
	 FrameBuffer data = new FrameBuffer(getBody());
	 // With PADDED set, the first body byte is the unsigned pad length (0 to 255); a value not
	 // below the frame length raises error code 1.
	 if ((getFlags() & 0x08) == 0x08) {                     
		 padLength = (int)(data.readByte() & 0x00FF); 
		 if(padLength >= getLength()) {                                   
			 throw new ErrorCodeException(1,"PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength"); 
		 } 
	 } 
	  
	 if (isPriority()) {				 
		 streamDependency = data.readInt();			 
		 weight = (int)(data.readByte() & 0x00FF); 
	 } 
	 byte[] hbuf = data.readBytes();
	 // Passing hbuf.length - padLength keeps the trailing padding out of the header block.
	 headers = stream.decodeBlock(hbuf, hbuf.length - padLength, isEndHeaders()); 
 } 

 /** 按前缀整数表示法对无符号整数进行编码 
  * @param number 要编码的无符号整数值 
  * @param n 输出第一个字节中用于编码的低N位 
  * @return 返回编码结果字节序列 */ 
 public static byte[] encodeInteger( 
	 int number, int n) {		 
	 FrameBuffer output = new FrameBuffer(); 
	 // A value below 2^n-1 fits in the first byte; otherwise that byte holds 2^n-1 and the rest
	 // follows in 7-bit groups, low first, with 0x80 on all but the last. For n=5, 10 gives 0x0A,
	 // and 1337 gives 0x1F, then 0x9A (1306 % 128 = 26, plus 128), then 0x0A (1306 / 128 = 10).
	 // Callers OR their type bits into byte 0.
	 int maxNumber = (1 << n) - 1; 
	 if (number < maxNumber) {
		 output.putByte((byte)(number&0xFF)); 
	 } else {
		 output.putByte((byte)(maxNumber&0xFF)); 
		 int i = number - maxNumber; 
		 while (i >= 128) {
			 output.putByte((byte)(((i % 128) + 128)&0xFF)); 
			 i /= 128; 
		 } 
		 output.putByte((byte)(i&0xFF)); 
	 }
	 return output.toByteArray(); 
 } 
  
 /** 按前缀整数表示法对无符号整数进行解码 
  * @param data 需要解析的数据 
  * @param n 第一个字节中用于编码的低N位 
  * @return 返回解析出的无符号整数值 */ 
 public static int decodeInteger( 
	 FrameBuffer data, int n) {		 
	 int maxNumber = (1 << n) - 1; 
	 // Only the low n bits of the first byte count, so type bits may stay in it. Continuation
	 // bytes add their low 7 bits times 128^k until one lacks 0x80: 1F 9A 0A with n=5 gives 31 +
	 // 26 + 10*128 = 1337.
	 int number = (int)(data.readByte()&0xFF) & maxNumber; 
	 if (number < maxNumber) {	
		 return number;			 
	 } 
	  
	 int mul = 0; 
	 byte nextByte = 0; 
	 do {	
		 nextByte = (byte)(data.readByte()&0xFF);		   
		 number += (nextByte & 127) * (1 << mul);       
		 mul += 7; 
	 } while ((nextByte & 0x80) == 0x80);		 
	 return number; 
 } 
  
 /** 对HTTP数据头序列进行编码 
  * @param huffman 是否对文本进行赫夫曼压缩 
  * @param headers 待编码的HTTP数据头序列 
  * @param hdt HTTP数据头表 
  * @param ncl 以逗号分隔的不加入数据头表的数据头名 
  * @return 返回最终的HTTP数据头编码结果 */ 
 public static byte[] encodeHeaders( 
 boolean huffman, Vector headers, HeaderTable hdt, String ncl) {		 
	 String[] lc = ncl.length() > 0 ? ByteStringUtils.splitString(ncl, ",", true, false) 
 : new String[] {}; 
	 FrameBuffer data = new FrameBuffer();	 
  
	 for (int i = 0; i < headers.size(); ++i) { 
		 boolean neverIndexed = false; 
		 String key = ((HeaderField)headers.get(i)).getName().toLowerCase(); 
		 String val = ((HeaderField)headers.get(i)).getValue(); 
		  
		 for (int j = 0; j < lc.length; ++j) {
			 if (key.equalsIgnoreCase(lc[j])) {									
				 neverIndexed = true; 
				 break; 
			 }								 
		 } 
		  
		 // A full name and value match gives one indexed field, e.g. index 2 gives 0x82. Otherwise
		 // a name match gives a name index and no match gives a literal name, and in both cases a
		 // literal value follows.
		 int idx = hdt.indexOf(new HeaderField(key, val)); 
		 if (idx != -1) {			 
			 byte[] indmb = encodeInteger(idx, 7); 
			 indmb[0] |= 0x80; 
			 data.putBytes(indmb); 
		 } else {
			 idx = hdt.indexOf(key); 
			 if (idx != -1) {
				 byte[] indmbs = null; 
				 // Listed names use a 4-bit index with the high nibble cleared; the others use a
				 // 6-bit index with 0x40, e.g. index 4 gives 0x44.
				 if (neverIndexed) {								
					 indmbs = encodeInteger(idx, 4); 
					 indmbs[0] &= 0x0F; 
				 } else {								
					 indmbs = encodeInteger(idx, 6); 
					 indmbs[0] |= 0x40; 
				 } 
				 data.putBytes(indmbs); 
			 } else {
				 if (neverIndexed) {									
					 data.putByte((byte)0x00); 
				 } else {									
					 data.putByte((byte)0x40); 
				 } 
				  
				 // Literals carry a 7-bit length prefix; 0x80 marks Huffman data, and the length
				 // is then the encoded byte count.
				 if (huffman) {									
					 byte[] hs = HuffmanCodec.encode(key); 
					 int len = hs.length; 
					 byte[] ls = encodeInteger(len, 7); 
					 ls[0] |= 0x80; 
					 data.putBytes(ls); 
					 data.putBytes(hs, 0, len); 
				 } else {									
					 byte[] ls = encodeInteger(key.length(), 7); 
					 data.putBytes(ls);		 
					 data.putBytes(ByteStringUtils.toBytes(key)); 
				 } 
			 } 
			  
			 if (huffman) {		 
				 byte[] hs = HuffmanCodec.encode(val); 
				 int len = hs.length; 
				 byte[] ls = encodeInteger(len, 7); 
				 ls[0] |= 0x80; 
				 data.putBytes(ls); 
				 data.putBytes(hs, 0, len); 
			 } else {	
				 byte[] ls = encodeInteger(val.length(), 7); 
				 data.putBytes(ls); 
				 data.putBytes(ByteStringUtils.toBytes(val)); 
			 } 
			  
			 // Only 0x40 fields are added, as decodeHeaders does on its side; the table limit is
			 // then set to 4096.
			 if (!neverIndexed) {	
				 hdt.add(key, val); 
				 hdt.setMaxSize(4096); 
			 } 
		 }		 
	 } 

	 return data.toByteArray(); 
 } 

 /** 解析一个数据头键或值, 可为赫夫曼压缩编码 
  * @param data 需要解析的数据 
  * @return 返回解析出的数据头键或值 */ 
 private static String decodeString(FrameBuffer data) {		 
	 // The Huffman bit is peeked without moving, because decodeInteger reads that same byte as the
	 // start of the length; 0x85 means 5 Huffman-coded bytes.
	 boolean huffman = (data.byteAt(data.position()) & 0x80) == 0x80; 
	 int length = decodeInteger(data, 7); 
	 if (huffman) {				 
		 return HuffmanCodec.decode(data.readBytes(length)); 
	 }
	 else {				 
		 return ByteStringUtils.toStringFromBytes(data.readBytes(length)); 
	 } 
 } 
  
 /**
  * Decodes representations until position plus offset reaches len, using the session's decoder
  * table; size updates change the session setting and the table but yield no header.
  */
 public static Vector decodeHeaders( 
 byte[] data, int offset, int len, Http2Stream stream) { 
 HeaderTable hdt = stream.getSession().getDecoderTable(); 
	  
 Vector headers = new Vector(); 
		  FrameBuffer data2 = new FrameBuffer(data);		 
  
	 while (data2.position()+offset < len) { 
		 String key = ""; 
		 String val = ""; 
		  
		 int idx = -1; 
		 byte prefix = data2.byteAt(data2.position()); 
		  
		 if ((prefix & 0x80) == 0x80) { 
			 idx = decodeInteger(data2, 7); 
			 key = hdt.get(idx).getName(); 
			 val = hdt.get(idx).getValue(); 
		 } else if ((prefix & 0x40) == 0x40) { 
			 // Exactly 0x40 means name index 0, so the byte is skipped and a literal name follows;
			 // 0x10 and 0x00 below work the same way.
			 if (prefix != 0x40) { 
				 idx = decodeInteger(data2, 6); 
				 key = hdt.get(idx).getName(); 
			 } else {		 
				 data2.readByte(); 
				 key = decodeString(data2); 
			 } 
			  
			 val = decodeString(data2); 
			  
			 // Only this form inserts into the decoder table, whose limit then follows the
			 // session's header table size.
			 hdt.add(key, val); 
			 hdt.setMaxSize( 
			 stream.getSession().getHeaderTableSize()); 
		 } else if ((prefix & 0xF0) == 0x10) { 
			 if (prefix != 0x10) {  
				 idx = decodeInteger(data2, 4); 
				 key = hdt.get(idx).getName(); 
			 } else {		 
				 data2.readByte(); 
				 key = decodeString(data2); 
			 } 
			  
			 val = decodeString(data2); 
		 } else if ((prefix & 0x0F) == prefix) { 
			 if (prefix != 0x00) {		 
				 idx = decodeInteger(data2, 4); 
				 key = hdt.get(idx).getName(); 
			 } else {		 
				 data2.readByte(); 
				 key = decodeString(data2); 
			 } 
			  
			 val = decodeString(data2); 
		 } else if ((prefix & 0x20) == 0x20) { 
			 idx = decodeInteger(data2, 5); 
			  
			 stream.getSession().setHeaderTableSize(idx); 
			 hdt.setMaxSize(idx); 
			  
			 stream.getSession().logInfo( 
			 "HTTP/2 Headers frame received." 
			 + " SETTINGS_HEADER_TABLE_SIZE : " + idx + ".", "Info"); 
			  
			 continue; 
		 } 
		 
		 headers.add(new HeaderField(key, val)); 
	 } 
	  
	 return headers; 
 } 
}
