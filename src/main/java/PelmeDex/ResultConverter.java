package PelmeDex;

/** Plans how the rows of a SELECT are made from what the source gives. */
public interface ResultConverter {

    ResultPlan getPlan(QueryPlan plan) throws Exception;

    ResultPlan buildResult(QuerySpec spec) throws Exception;

    /** The plan of a statement known to give no rows. */
    ResultPlan emptyResult(QueryPlan plan) throws Exception;

    void setConnection(ConnectionContext connection);
}
