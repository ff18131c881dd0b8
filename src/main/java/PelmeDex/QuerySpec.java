package PelmeDex;

/** A plan to prepare, on the connection it runs on. */
public interface QuerySpec {

    QueryPlan getQueryPlan();

    ConnectionContext getConnection();
}
