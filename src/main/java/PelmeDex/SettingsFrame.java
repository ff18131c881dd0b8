/*
 * Carries up to six numbered integer settings in a frame body, with -1 marking a setting as
 * absent. toBytes writes a tag and value for each present setting, sets the frame type to 4 and
 * lets the base class encode the frame. parse does the reverse after the base class has split out
 * the body.
 */
package PelmeDex;

class SettingsFrame extends Frame 
{
  /**
   * Of these six, only maxConcurrentStreams and initialWindowSize have setters; the others change
   * only through parse.
   */
  private int headerTableSize= -1;
  private int enablePush= -1;
  private int maxConcurrentStreams= -1;
  private int initialWindowSize= -1;
  private int maxFrameSize= -1;
  private int maxHeaderListSize= -1;


  public int getHeaderTableSize() {
    return headerTableSize;
  }
  
  
  public int getEnablePush() {
    return enablePush;
  }
  
  
  public int getMaxConcurrentStreams() {
    return maxConcurrentStreams;
  }
  
  
  public int getInitialWindowSize() {
    return initialWindowSize;
  }
  
  
  public int getMaxFrameSize() {
    return maxFrameSize;
  }
  
  
  public int getMaxHeaderListSize() {
    return maxHeaderListSize;
  }
  
  
  public void setMaxConcurrentStreams(int maxConcurrentStreams) {
    this.maxConcurrentStreams= maxConcurrentStreams;
  }
  
  
  public void setInitialWindowSize(int initialWindowSize) {
    this.initialWindowSize= initialWindowSize;
  }
  
  
  /**
   * Tests the lowest bit of the frame flags, ignoring any other bits.
   */
  public boolean isFlagSet() {
    return (getFlags() & 1) == 1;
  }
  
  
  public void setFlag() {
    setFlags(getFlags() | 1);
  }

  

  /**
   * Encodes the settings that are set into the frame data.
   */
  @Override
  public byte[] toBytes()
  {
    FrameBuffer stream= 
    new FrameBuffer();

    // Settings are written in tag order 1 to 6; with only maxConcurrentStreams set to 100, the
    // body is tag 3 followed by 100.
    if (headerTableSize != -1) {
      stream.writeTag(1);
      stream.writeInt(headerTableSize);
    }
    if (enablePush != -1) {
      stream.writeTag(2);
      stream.writeInt(enablePush);
    }
    if (maxConcurrentStreams != -1) {
      stream.writeTag(3);
      stream.writeInt(maxConcurrentStreams);
    }
    if (initialWindowSize != -1) {
      stream.writeTag(4);
      stream.writeInt(initialWindowSize);
    }
    if (maxFrameSize != -1) {
      stream.writeTag(5);
      stream.writeInt(maxFrameSize);
    }
    if (maxHeaderListSize != -1) {
      stream.writeTag(6);
      stream.writeInt(maxHeaderListSize);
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
        case 1 : headerTableSize= stream.readInt(); break;
        case 2 : enablePush= stream.readInt(); break;
        case 3 : maxConcurrentStreams= stream.readInt(); break;
        case 4 : initialWindowSize= stream.readInt(); break;
        case 5 : maxFrameSize= stream.readInt(); break;
        case 6 : maxHeaderListSize= stream.readInt(); break;
        // An unknown tag still has its value read, so the next tag lines up.
        default: stream.readInt(); // skip
      }
    }
  }
}
