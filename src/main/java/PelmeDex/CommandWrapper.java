package PelmeDex;

/** A command handed on in place of the command it wraps (its inner command), over that command's table. */
public class CommandWrapper extends AbstractQueryCommand {
    private final AbstractQueryCommand inner;

    public CommandWrapper(AbstractQueryCommand inner) {
        super(inner.getConfig());
        this.inner = inner;
    }

    public AbstractQueryCommand getInner() {
        return this.inner;
    }

    @Override
    public TableReference getTableInfo() {
        return this.inner.getTableInfo();
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        this.inner.run(visitor);
    }

    @Override
    public Object clone() {
        return new CommandWrapper((AbstractQueryCommand) this.inner.clone());
    }
}
