package PelmeDex;

import java.net.URI;

/**
 * Runs the HBase operations against an HBase REST server, printing what comes back: creates a
 * table, writes two rows, lists the tables, reads a row back and drops the table.
 * Usage: HBaseExample http://host:port
 */
public class HBaseExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: HBaseExample <HBase REST server URL, e.g. http://127.0.0.1:8080>");
            System.exit(2);
        }
        URI server = new URI(args[0]);
        ConnectionSettings settings = new ConnectionSettings();
        settings.set("Server", server.getScheme() + "://" + server.getHost());
        settings.set("Port", server.getPort() == -1 ? "" : String.valueOf(server.getPort()));
        EvalContext engine = new EvalContext();
        engine.setProperty("connection", settings);
        ItemCallContext session = new ItemCallContext(engine);

        System.out.println("Create table example:");
        session.run(PRINT, new RestOperation(), "TableName", "example", "rowkey", "schema", "operation", "PUT",
            "JSONRequestPath", "/json/name", "JSONRequestValue", "example",
            "JSONRequestPath", "/json/ColumnSchema[0]/name", "JSONRequestValue", "cf");
        String[][] people = {{"row1", "Alice"}, {"row2", "Bob"}};
        for (String[] person : people) {
            System.out.println("Write " + person[0] + ":");
            session.run(PRINT, new RestOperation(), "TableName", "example", "rowkey", person[0], "operation", "PUT",
                "JSONRequestPath", "/json/Row[0]/key", "JSONRequestValue", StringUtil.base64Encode(person[0]),
                "JSONRequestPath", "/json/Row[0]/Cell[0]/column", "JSONRequestValue", StringUtil.base64Encode("cf:name"),
                "JSONRequestPath", "/json/Row[0]/Cell[0]/$", "JSONRequestValue", StringUtil.base64Encode(person[1]));
        }
        System.out.println("List tables:");
        session.run(PRINT, new ListTablesCommand());
        System.out.println("Read row1:");
        session.run(PRINT, new RowGetHandler(), "TableName", "example", "rowkey", "row1");
        System.out.println("Drop table example:");
        session.run(PRINT, new ApacheHBaseDeleteOperation(), "TableName", "example");
        System.out.println("List tables:");
        session.run(PRINT, new ListTablesCommand());
    }

    private static final RowHandler PRINT = row -> {
        StringBuilder line = new StringBuilder(" ");
        for (String name : row.getNames()) line.append(' ').append(name).append('=').append(row.getValue(name));
        System.out.println(line);
    };
}
