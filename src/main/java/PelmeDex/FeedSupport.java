package PelmeDex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * Helpers of feeds: the reader for a feed address, query strings, address checks.
 */
class FeedSupport {

    public static FeedReader createReader(String source, String url) throws HBaseException {
        return createReader(null, source, url);
    }

    /**
     * A reader of the feed at url: an RSS document when url has a scheme (file:, http:),
     * a saved feed for rsbcache://, else the rows of the operation of that name. source is the calling location.
     */
    public static FeedReader createReader(EvalContext context, String source, String url) throws HBaseException {
        checkUrl(url);
        if (url.startsWith("rsbcache://")) return new SavedFeedHandler(url);
        if (url.indexOf("://") != -1) return new FileFeedReader(url);
        return new OperationFeedReader(Operation.forName(url));
    }

    /** name=value&... of every value of the item, URL-encoded. */
    public static String buildQueryString(AttributeItem item) {
        StringBuilder query = new StringBuilder();
        Vector names = item.getNames(null, true);
        for (int i = 0; i < names.size(); i++) {
            Vector values = item.getValues((String) names.elementAt(i));
            for (int j = 0; j < values.size(); j++) {
                if (query.length() > 0) query.append('&');
                query.append(StringUtil.urlEncode((String) names.elementAt(i))).append('=')
                    .append(StringUtil.urlEncode((String) values.elementAt(j)));
            }
        }
        return query.toString();
    }

    public static void checkUrl(String url) throws HBaseException {
        if (StringUtil.isEmpty(url)) throw new HBaseException("rsb:feed", "A feed URL must be specified.");
        try {
            new URI(url);
        } catch (URISyntaxException e) {
            throw new HBaseException("rsb:feed", "The feed URL is not valid: " + url);
        }
    }
}
