package PelmeDex;

import java.util.Map;

/**
 * The request of the web server hosting the connector, seen through its CGI variables.
 */
public class ServerRequest {
    private final Map<String, String> variables;

    private ServerRequest(Map<String, String> variables) {
        this.variables = variables;
    }

    /** The hosting server's request when the process runs under one (SERVER_SOFTWARE is set), else null. */
    public static ServerRequest current() {
        Map<String, String> environment = System.getenv();
        return environment.containsKey("SERVER_SOFTWARE") ? new ServerRequest(environment) : null;
    }

    public Map<String, String> getServerVariables() {
        return variables;
    }
}
