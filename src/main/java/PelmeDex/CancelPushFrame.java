/*
 * Represents a frame of type 3 whose whole payload is one variable-length integer push ID.
 * beforeWrite encodes the ID into a fresh payload copy before sending, and afterRead decodes it
 * once the payload has been read.
 */
package PelmeDex;

class CancelPushFrame
  extends Http3Frame {
  private long pushId = -1L;


  public CancelPushFrame() {
    this.type = 3L;
  }


  @Override
  protected void beforeWrite() {
    ByteReader w = new ByteReader();
    w.writeVarInt(this.pushId);
    setPayloadCopy(w.toByteArray());
  }


  @Override
  protected void afterRead() {
    ByteReader r = new ByteReader(this.payload);
    this.pushId = r.readVarInt();
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Http3.CancelPush] Length(" + this.payload.length + "), PushId(" + this.pushId + ")");
    return sb.toString();
  }
}
