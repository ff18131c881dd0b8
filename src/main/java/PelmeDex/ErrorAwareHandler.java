package PelmeDex;

/**
 * Every method, handleError included, may throw HBaseException, so a handled error can still
 * propagate.
 */
public interface ErrorAwareHandler {
   void execute(EvalContext context, Evaluable evaluable) throws HBaseException;

   void executeUpdate(EvalContext context, Evaluable evaluable) throws HBaseException;

   void handleError(EvalContext context, Evaluable evaluable, HBaseException error) throws HBaseException;
}
