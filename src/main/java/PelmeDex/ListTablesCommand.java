/*
 * Lists table names through the REST endpoint as protobuf. Unless includedisabledtables is true,
 * it also fetches the cluster status and keeps only tables that have at least one region on some
 * node. Each table that is kept is written as the "name" value of the secondary context and pushed
 * as one result row.
 */
package PelmeDex;

import java.util.Hashtable;

public class ListTablesCommand extends HBaseConnection implements Operation {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(ExecutionContext context)
        throws HBaseException {
        initConnection(context);

        byte[] data = null;
        String url = buildServerUrl(context.getInput());

        HttpRequest httpRequest = new HttpRequest(context.getInput(),
                logger);

        httpRequest.setKeepAlive(true);
        httpRequest.setUrl(url);
        httpRequest.setAccept(
            "application/x-protobuf");

        httpRequest.setRawResponse(true);

        HttpClient httpClient = new HttpClient(httpRequest);

        try {
            HttpExecutor httpRunner = new HttpExecutor();
            data = httpRunner.execute(httpClient, "get");

            logData(data);
        } catch (Exception e) {
            throw Errors.wrap(e);
        } finally {
            httpClient.close();
        }

        RestMessages.TableList tables;

        try {
            tables = RestMessages.TableList.parseFrom(data);
        } catch (Exception e) {
            throw Errors.wrap(e);
        }

        // Defaults to false, so by default only tables with online regions are returned.
        boolean retdisabled = StringUtil.toBoolean(context.getInputValue(
                    "includedisabledtables"), false);
        Hashtable onlineTables = new Hashtable();

        if (!retdisabled) {
            httpRequest = new HttpRequest(context.getInput(),
                    logger);

            url = buildServerUrl(context.getInput());
            url += "status/cluster";

            httpRequest.setUrl(url);
            httpRequest.setAccept(
                "application/x-protobuf");

            httpRequest.setRawResponse(true);

            // A second client is built for the cluster-status request and is closed in the finally
            // block, like the first.
            httpClient = new HttpClient(httpRequest);
            data = null;

            try {
                HttpExecutor httpRunner = new HttpExecutor();
                data = httpRunner.execute(httpClient, "get");

                logData(data);
            } catch (Exception e) {
                throw Errors.wrap(e);
            } finally {
                httpClient.close();
            }

            RestMessages.ClusterStatus status = null;

            try {
                status = RestMessages.ClusterStatus.parseFrom(data);

                for (int r = 0; r < status.getNodeCount(); r++) {
                    RestMessages.ClusterStatus.Node node = status.getNode(r);

                    for (int index = 0; index < node.getRegionCount(); index++) {
                        String tableName = node.getRegion(index).getName().toStringUtf8();
                        // Region names begin with the table name followed by a comma, for example
                        // "orders,,123" gives "orders". A name with no comma, or one that starts
                        // with a comma, is kept whole.
                        int comma = tableName.indexOf(',');

                        // Region names start with the table name.
                        if (comma > 0) {
                            tableName = tableName.substring(0, comma);
                        }

                        onlineTables.put(tableName, "");
                    }
                }
            } catch (Exception e) {
                throw Errors.wrap(e);
            }
        }

        RequestContext childContext = context.getSecondary();

        childContext.setWritable(true);

        for (int r = 0; r < tables.getCount(); r++) {
            String tn = tables.getName(r);

            // Tables are emitted in the order the server listed them.
            if (retdisabled || onlineTables.containsKey(tn)) {
                childContext.setValue("name", tn);
                // Each setValue is followed immediately by pushResults, so every table produces
                // its own row.
                context.pushResults();
            }
        }
    }
}
