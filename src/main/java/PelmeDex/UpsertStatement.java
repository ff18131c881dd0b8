package PelmeDex;

public class UpsertStatement
  extends InsertStatement {
  public UpsertStatement(ParserContext parent) {
    super(parent);
    this.commandName = "UPSERT";
  }

  public UpsertStatement(HBaseReader r, ParserContext parent) throws Exception {
    super(r, parent);
    this.commandName = "UPSERT";
  }


  @Override
  public Object clone() {
    UpsertStatement ups = new UpsertStatement(null);
    ups.copyFrom(this);
    return ups;
  }
}
