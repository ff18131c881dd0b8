package PelmeDex;

/** A negated condition: NOT (inner). */
public class NotSpec extends ConverterSpec {
    private final ConverterSpec inner;

    public NotSpec(ConverterSpec inner) {
        this.inner = inner;
    }

    public ConverterSpec getInner() {
        return this.inner;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        this.inner.run(visitor);
    }
}
