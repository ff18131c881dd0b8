package PelmeDex;

/** The parameters a statement is run with. */
public class ParameterList extends TypedList<Parameter> {

    public ParameterList() {
    }

    public ParameterList(int capacity) {
        ensureCapacity(capacity);
    }
}
