package PelmeDex;

public class UpsertStatement
  extends InsertStatement {
  public UpsertStatement(SqlNode parent) {
    super(parent);
    this.commandName = "UPSERT";
  }

  public UpsertStatement(HBaseReader r, SqlNode parent) throws Exception {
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
