package PelmeDex;

public interface ErrorAwareHandler {
   void execute(EvalContext context, Evaluable evaluable) throws EvaluationException;

   void executeUpdate(EvalContext context, Evaluable evaluable) throws EvaluationException;

   void handleError(EvalContext context, Evaluable evaluable, EvaluationException error) throws EvaluationException;
}
