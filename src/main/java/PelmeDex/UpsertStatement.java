/*
 * An insert statement reported under the command name "UPSERT"; clone builds one with no parser
 * context and copies state through copyFrom.
 */
package PelmeDex;

public class UpsertStatement
  extends InsertStatement {
  public UpsertStatement(ParserContext context) {
    super(context);
    this.commandName = "UPSERT";
  }

  public UpsertStatement(HBaseReader reader, ParserContext context) throws Exception {
    super(reader, context);
    this.commandName = "UPSERT";
  }


  @Override
  public Object clone() {
    UpsertStatement ups = new UpsertStatement(null);
    ups.copyFrom(this);
    return ups;
  }
}
