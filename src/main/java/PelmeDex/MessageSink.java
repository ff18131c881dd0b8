/*
 * Callback interface reporting status codes, request lines, info and warning messages, named
 * counts, plain messages and per-stream frame events; it keeps no state and fixes no call order.
 */
package PelmeDex;

public abstract interface MessageSink
{
  public abstract void onStatus(int code, String message);
  
  public abstract void onRequestLine(String method, String target, String version, String[] headers);
  
  public abstract void onInfo(String source, String category, String message);
  
  public abstract void onWarning(String source, String category, String code, String message);
  
  public abstract void onCount(String source, String name, int count);
  
  public abstract void onMessage(String message);
  
  public abstract void onFrame(long streamId, int type, int flags, boolean[] states);
}
