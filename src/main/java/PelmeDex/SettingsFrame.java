package PelmeDex;

class SettingsFrame extends Frame 
{
  private int scanCaching= -1;
  private int scanBatch= -1;
  private int startTime= -1;
  private int endTime= -1;
  private int maxResults= -1;
  private int pageSize= -1;


  public int getScanCaching() {
    return scanCaching;
  }
  
  
  public int getScanBatch() {
    return scanBatch;
  }
  
  
  public int getStartTime() {
    return startTime;
  }
  
  
  public int getEndTime() {
    return endTime;
  }
  
  
  public int getMaxResults() {
    return maxResults;
  }
  
  
  public int getPageSize() {
    return pageSize;
  }
  
  
  public void setStartTime(int startTime) {
    this.startTime= startTime;
  }
  
  
  public void setEndTime(int endTime) {
    this.endTime= endTime;
  }
  
  
  public boolean isFlagSet() {
    return (getFlags() & 1) == 1;
  }
  
  
  public void setFlag() {
    setFlags(getFlags() | 1);
  }

  

  /**
   * Encodes the options that are set into the frame data.
   */
  @Override
  public byte[] toBytes()
  {
    FrameBuffer stream= 
    new FrameBuffer();

    if (scanCaching != -1) {
      stream.writeTag(1);
      stream.writeInt(scanCaching);
    }
    if (scanBatch != -1) {
      stream.writeTag(2);
      stream.writeInt(scanBatch);
    }
    if (startTime != -1) {
      stream.writeTag(3);
      stream.writeInt(startTime);
    }
    if (endTime != -1) {
      stream.writeTag(4);
      stream.writeInt(endTime);
    }
    if (maxResults != -1) {
      stream.writeTag(5);
      stream.writeInt(maxResults);
    }
    if (pageSize != -1) {
      stream.writeTag(6);
      stream.writeInt(pageSize);
    }
    
    setType(4);
    setBody(stream.toByteArray());
    return super.toBytes();
  }
  
  
  @Override
  public void parse(byte[] data)
  {
    super.parse(data);
    FrameBuffer stream= 
    new FrameBuffer(getBody());
    while (stream.remaining() > 0) {
      switch (stream.readTag()) {
        case 1 : scanCaching= stream.readInt(); break;
        case 2 : scanBatch= stream.readInt(); break;
        case 3 : startTime= stream.readInt(); break;
        case 4 : endTime= stream.readInt(); break;
        case 5 : maxResults= stream.readInt(); break;
        case 6 : pageSize= stream.readInt(); break;
        default: stream.readInt(); // skip
      }
    }
  }
}
