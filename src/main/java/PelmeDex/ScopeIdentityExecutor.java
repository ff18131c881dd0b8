/*
 * Handles a SCOPE_IDENTITY command. prepare asks the connection's function registry whether
 * SCOPE_IDENTITY is supported. execute then either hands the command to an HBaseSelectExecutor in
 * mode 1, or evaluates the command's tokens in a PostProcessor over an empty row set. If prepare
 * has not run, the flag stays false and the second path is taken.
 */
package PelmeDex;

import java.util.Vector;

class ScopeIdentityExecutor extends SqlCommand {
    private boolean scopeIdentity = false;

    @Override
    public void prepare() throws Exception {
        String scope_identity = "SCOPE_IDENTITY";

        FunctionCall function = new FunctionCall(scope_identity, new TypedList<ConverterSpec>());
        // The function is resolved with an empty argument list.
        scopeIdentity = (connection.functions().resolve(function)).isSupported();
    }

    @Override
    public ResultReader execute() throws Exception {
        // Emulate the SCOPE_IDENTITY function via a normal SELECT
        if (scopeIdentity) {
            HBaseSelectExecutor proxy = new HBaseSelectExecutor();

            proxy.setConnection(connection);
            proxy.setCommand(command);
            proxy.setMode(1);
            proxy.init();

            return proxy.execute();
        }

        // Simply return a result set with the result.
        ResultReader source = new ResultBuilder(connection, null).setRows(new ColumnInfo[0], new Vector()).build();
        SourceSettings settings = new SourceSettings(connection);

        settings.set(ConnectionProperty.SourceResolvesFunctions, "Disable");

        // Create a postprocessing executor with the tokens from the original command.
        PostProcessor exec = new PostProcessor(connection, command.getCommand(), source);

        exec.setBinding(new TableInfo(source.getColumns()));
        exec.setSettings(settings);
        exec.setStrict(false);
        // The executor is run, then returned itself as the result reader.
        exec.run();

        return exec;
    }
}
