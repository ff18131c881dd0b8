/*
 * Passes each command event to a row handler, wrapped in a writable RssItemAdapter; when no
 * handler was given, events are dropped.
 */
package PelmeDex;

public class CommandForwarder implements Callback {
  private RowHandler listener = null;


  public CommandForwarder(RowHandler listener) {
    this.listener = listener;
  }


  @Override
  public void onEvent(EvalContext evalContext, AttributeItem command) throws HBaseException {
    if (this.listener != null) {
      RssItemAdapter wrappedCommand = new RssItemAdapter(command);
      wrappedCommand.setWritable(true);
      this.listener.handle(wrappedCommand);
    }
  }
}
