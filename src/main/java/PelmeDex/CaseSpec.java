package PelmeDex;

/**
 * CASE [operand] WHEN .. THEN .. [WHEN .. THEN ..] [ELSE ..] END: the result of the first WHEN that
 * holds (with an operand, that equals it), else the ELSE result (null without one).
 */
public class CaseSpec extends ConverterSpec {
    private final ConverterSpec operand;
    private final TypedList<ConverterSpec> conditions;
    private final TypedList<ConverterSpec> results;
    private final ConverterSpec otherwise;

    public CaseSpec(ConverterSpec operand, TypedList<ConverterSpec> conditions, TypedList<ConverterSpec> results, ConverterSpec otherwise) {
        this.operand = operand;
        this.conditions = conditions;
        this.results = results;
        this.otherwise = otherwise;
    }

    /** The WHEN at the index as a condition: with an operand, operand = WHEN. */
    public ConverterSpec getCondition(int index) {
        return (this.operand == null) ? this.conditions.get(index) : new ComparisonSpec(this.operand, "=", this.conditions.get(index));
    }

    public TypedList<ConverterSpec> getResults() {
        return this.results;
    }

    /** The ELSE result; null without one. */
    public ConverterSpec getOtherwise() {
        return this.otherwise;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        if (this.operand != null) {
            this.operand.run(visitor);
        }
        for (int i = 0; i < this.conditions.size(); i++) {
            this.conditions.get(i).run(visitor);
            this.results.get(i).run(visitor);
        }
        if (this.otherwise != null) {
            this.otherwise.run(visitor);
        }
    }
}
