package PelmeDex;

/**
 * The events of a transport's state: errors, status, headers, data.
 */
public interface StateHandler {
    void onError(int code, String description);
    void onSchema(String schema, int type, String bias);
    void onValue(int size, String strval);
    void onSize(int size);
    void onStatus(int code, String description);
    void onHeader(String key, String data);
    void onStatusValues(int code, String values, String ns);
    void onNamespace(String ns, boolean[] values);
    void onData(byte[] data, String mc, String pl, String mc64, boolean[] namespacesAvailable);
    void onText(String data);
    void onRecord(String records, String names, String dynamic, String mc, String spl, boolean splits);
    void onCount(int size);
    void onMethod(String method, int scope, String value);
    void onRecordData(int code, long id, int recIdx, byte[] data);
}
