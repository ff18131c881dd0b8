package PelmeDex;

/**
 * A SELECT prepared to run: the context it was prepared in, its plan, and how much of its
 * WHERE clause the source filters (Full, Partial or None); the engine filters the rows again
 * by the criteria unless the source filters them all.
 */
public class PreparedQuery implements ResultPlan {
    private EvaluationContext evaluationContext;
    private TypedList<ConverterSpec> columns;
    private FilterSet criteria;
    private TypedList<ConverterSpec> order;
    private int limit = -1;
    private ConditionStatus status = ConditionStatus.Full;

    public EvaluationContext getEvaluationContext() {
        return evaluationContext;
    }

    public void setEvaluationContext(EvaluationContext evaluationContext) {
        this.evaluationContext = evaluationContext;
    }

    @Override
    public TypedList<ConverterSpec> getColumns() {
        return columns;
    }

    public void setColumns(TypedList<ConverterSpec> columns) {
        this.columns = columns;
    }

    @Override
    public FilterSet getCriteria() {
        return criteria;
    }

    public void setCriteria(FilterSet criteria) {
        this.criteria = criteria;
    }

    @Override
    public TypedList<ConverterSpec> getOrder() {
        return order;
    }

    public void setOrder(TypedList<ConverterSpec> order) {
        this.order = order;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ConditionStatus getStatus() {
        return status;
    }

    public void setStatus(ConditionStatus status) {
        this.status = status;
    }
}
