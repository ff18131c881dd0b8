package PelmeDex;

/**
 * Copies the transport settings of a connection (the properties of the catalogue's Kerberos,
 * SSL, Proxy and Firewall categories) into a request, where the request has no value yet.
 */
class PropertyFileReader {

    public static void apply(RequestContext request, ConnectionSettings settings) throws HBaseException {
        String[] catalogue = ConnectionPropertyMetadata.INSTANCE.getProperties();
        for (int i = 0; i < catalogue.length; i += 19) {
            String name = catalogue[i];
            if (!StringUtil.contains(",Kerberos,SSL,Proxy,Firewall,", "," + catalogue[i + 7] + ",")) continue;
            String value = settings.get(name);
            if (!StringUtil.isEmpty(value) && StringUtil.isEmpty(request.getValue(name))) request.setValue(name, value);
        }
    }
}
