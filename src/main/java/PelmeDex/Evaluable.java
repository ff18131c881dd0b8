package PelmeDex;

/**
 * A script element that can be evaluated: the handler of an XmlElement.
 */
public interface Evaluable {

    void process(EvalContext context) throws HBaseException;
}
