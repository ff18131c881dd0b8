package PelmeDex;

/** A call of a function by name. */
public class FunctionCall extends ConverterSpec {
    private final String name;
    private final TypedList<ConverterSpec> arguments;

    public FunctionCall(String name, TypedList<ConverterSpec> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return this.name;
    }

    public TypedList<ConverterSpec> getArguments() {
        return this.arguments;
    }

    /** Whether the function aggregates rows: COUNT, SUM, AVG, MIN or MAX. */
    public boolean isAggregate() {
        return this.name != null && "|COUNT|SUM|AVG|MIN|MAX|".contains("|" + this.name.toUpperCase() + "|");
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        for (ConverterSpec argument : this.arguments) {
            argument.run(visitor);
        }
    }
}
