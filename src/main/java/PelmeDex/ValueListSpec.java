package PelmeDex;

/** A list of values, the right side of IN. */
public class ValueListSpec extends ConverterSpec {
    private final ConverterSpec[] values;

    public ValueListSpec(ConverterSpec[] values) {
        this.values = values;
    }

    public ConverterSpec[] getValues() {
        return this.values;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        for (ConverterSpec value : this.values) {
            value.run(visitor);
        }
    }
}
