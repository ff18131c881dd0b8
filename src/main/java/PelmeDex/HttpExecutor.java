package PelmeDex;

/**
 * Reads a resource: sends the client's request with the verb and returns the response body.
 * A resource that is not there (404) reads as no data.
 */
public class HttpExecutor {

    public byte[] execute(HttpClient client, String verb) throws HBaseException {
        int status = client.request(verb.toUpperCase());
        if (status == 404) return Constants.EMPTY_BYTES;
        client.check(status);
        return client.getResponse();
    }
}
