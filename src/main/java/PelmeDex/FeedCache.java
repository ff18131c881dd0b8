/*
 * Collects feed items by serving as the callback that a feed reader calls once per item, and
 * stores copies in a list. Element 0 of that list is the header or parameter item, and feed items
 * start at index 1. loadItems uses updateMode to choose between the live feed, the cache file, or
 * both. In the no-update mode it filters out items already in the cache and records the keys of
 * the new ones. It then rewrites the cache file. readCacheFile and writeCacheFile both use that
 * same header-first layout.
 */
package PelmeDex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Loads the items of a feed through a reader and optionally reads them from or writes them to a
 * local cache file.
 */
public class FeedCache implements Callback {

    /**
     * The modes are plain ints compared by value; CACHE_MODE_READ and UPDATE_MODE_ALWAYS share the
     * value 1, so each one means something only in its own field.
     */
    public static int CACHE_MODE_READ = 1;
    public static int UPDATE_MODE_ALWAYS = 1;
    public static int UPDATE_MODE_CACHE_ONLY = 2;
    public static int UPDATE_MODE_ADDED = 3;
    public static int UPDATE_MODE_NONE = 0;
    public static int CACHE_MODE_NONE = 0;

    public String cachedDate = null;
    public String cacheFileName = null;
    public int cacheMode = CACHE_MODE_NONE;
    public boolean keepLinks = false;
    /**
     * After loading, element 0 holds the header or parameter item and the feed items follow from
     * index 1.
     */
    private Vector items = new Vector();
    public int updateMode = UPDATE_MODE_ALWAYS;
    public AttributeItem header = null;
    /**
     * In the no-update mode, holds the live read while the cache file is read into items.
     */
    private Vector oldItems = new Vector();
    private FeedReader reader = null;
    public int pageIndex = 0;
    private String feedUrl = "";
    public boolean useItemCache = false;

    public FeedCache(String source, String feedUrl) throws HBaseException {
        this.feedUrl = feedUrl;
        this.reader = FeedSupport.createReader(source, feedUrl);
    }

    public FeedCache(EvalContext context, String source, String feedUrl) throws HBaseException {
        this.feedUrl = feedUrl;
        this.reader = FeedSupport.createReader(context, source, feedUrl);
    }

    public FeedCache(EvalContext context, String stylesheetUrl, Operation itemOperation) throws HBaseException {
        this.reader = new OperationFeedReader(itemOperation);
    }

    /**
     * Items match on equal rss:guid whenever both have one. Equal rss:link values count only when
     * a guid is missing on either side and checkLinks is set. Example: guids 'a' and 'b' never
     * match, even when their links are equal.
     */
    private boolean sameItem(AttributeItem item1, AttributeItem item2, boolean checkLinks) {
        String item1Guid = item1.getValue("rss:guid", false);
        String item2Guid = item2.getValue("rss:guid", false);
        String item1Link = item1.getValue("rss:link", false);
        String item2Link = item2.getValue("rss:link", false);

        if (item1Guid != null && item2Guid != null) {
            return (item1Guid.equals(item2Guid));
        }
        else if (item1Link != null && item2Link != null && checkLinks) {
            return (item1Link.equals(item2Link));
        }

        return false;
    }

    @Override
    public void onEvent(EvalContext context, AttributeItem item) throws HBaseException {
        AttributeItem cloneItem = AttributeItem.copyItem(item);
        this.items.addElement(cloneItem);
    }

    public Vector getItems() {
        return this.items;
    }

    public void load(EvalContext context) throws HBaseException {
        AttributeItem parameters = new AttributeItem();
        this.loadItems(context, parameters);
    }

    public void loadItems(EvalContext context, AttributeItem parameters) throws HBaseException {
        // Modes 0, 1 and 3 read the live feed, and mode 2 reads only the cache file; any other
        // value reads neither.
        if (this.updateMode == UPDATE_MODE_NONE || this.updateMode == UPDATE_MODE_ALWAYS || this.updateMode == UPDATE_MODE_ADDED) {
            context.pushOutput(new AttributeItem());
            context.pushInput(parameters);

            try {
                if (!this.useItemCache) {
                    // A fresh item is pushed only when useItemCache is off. The finally block pops
                    // it under the same condition, which keeps the context stacks balanced.
                    context.pushItem(new AttributeItem());
                }
                context.pushHandler(this);
                // The reader calls back onEvent, which appends each item to items.
                this.reader.read(context, false);

                // In ADDED mode, an empty live read falls back to the cache file, whose header
                // lands at index 0. Otherwise the request parameters become the header at index 0.
                if (this.updateMode == UPDATE_MODE_ADDED && this.items.size() <= 0) {
                    this.readCacheFile(context);
                }
                else {
                    this.items.insertElementAt(parameters, 0);
                }
            }
            finally {
                // Pops everything pushed above, including the conditional item, even when the read
                // throws.
                context.popOutput();
                context.popInput();
                context.popHandler();

                if (!this.useItemCache) {
                    context.popItem();
                }
            }
        }
        else if (this.updateMode == UPDATE_MODE_CACHE_ONLY) {
            this.readCacheFile(context);
        }
        
        Vector compare = null;
        
        // keep only the items that are not cached yet and add their keys to the cached list
        if (this.updateMode == UPDATE_MODE_NONE) {
            // The live items move to oldItems. The cache file is read into items, then moved to
            // compare. items restarts holding only the live header.
            this.oldItems = this.items;
            this.items = new Vector();
            this.readCacheFile(context);
            compare = this.items;
            this.items = new Vector();
            this.items.insertElementAt(this.oldItems.elementAt(0), 0);

            int i, j;
            boolean found;
            AttributeItem keptTag = new AttributeItem();
            keptTag.addValue("rss:treatas", "");
            // Drops the cached header and puts a new item holding rss:treatas at index 0, so
            // compare keeps the header-first layout and can be written as a cache file.
            if (compare.size() > 0) {
                compare.remove(0);
            }
            compare.insertElementAt(keptTag, 0);

            for (i = 1; i < this.oldItems.size(); i++) {
                AttributeItem item1 = (AttributeItem) this.oldItems.elementAt(i);
                found = false;

                // First searches from position i onward, which finds an item quickly when it sits
                // where it did before. The second loop then searches backward from i-1 to 1.
                // Together they cover every cached entry after index 0. Example: with i=3 and 5
                // entries, indices 3 and 4 are tried, then 2 and 1.
                for (j = i; j < compare.size(); j++) {
                    if (this.sameItem(item1, (AttributeItem) compare.elementAt(j), this.keepLinks)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    for (j = Math.min(i - 1, compare.size() - 1); j >= 1; j--) {
                        if (this.sameItem(item1, (AttributeItem) compare.elementAt(j), this.keepLinks)) {
                            found = true;
                            break;
                        }
                    }
                }

                // A new item is kept for output. A key-only record is appended to compare, so it
                // lands in the written cache and also matches later duplicates in this same pass.
                if (!found) {
                    this.items.add(item1);
                    AttributeItem item = new AttributeItem();
                    boolean add = false;
                    if (item1.getValues("rss:guid") != null) {
                        item.putValues("rss:guid", item1.getValues("rss:guid"));
                        add = true;
                    }
                    if (item1.getValues("rss:link") != null && this.keepLinks == true) {
                        item.putValues("rss:link", item1.getValues("rss:link"));
                        add = true;
                    }
                    // An item with no guid, and with no link where links count, gets no key
                    // record, so it is never recognised as cached.
                    if (add) {
                        compare.add(item);
                    }
                }
            }

        }

        // ALWAYS and ADDED write the items as loaded. NONE writes compare, which holds the cached
        // keys plus the new keys. CACHE_ONLY writes nothing.
        if (this.cacheFileName != null) {
            if (this.updateMode == UPDATE_MODE_ALWAYS || this.updateMode == UPDATE_MODE_ADDED) {
                writeCacheFile(context, this.items, this.cacheFileName);
            }
            else if (this.updateMode == UPDATE_MODE_NONE) {
                writeCacheFile(context, compare, this.cacheFileName);
            }
        }
    }
    
    /**
     * Adds the query only when buildQueryString returns a non-empty string; for example,
     * 'feed.xml' with parameters giving 'a=1' becomes 'feed.xml?a=1'.
     */
    private String appendQuery(String feedUrl, AttributeItem itemParameters) {
        String url = feedUrl;
        String query = FeedSupport.buildQueryString(itemParameters);
        if (!query.equals("")) {
            url = url + "?" + query;
        }
        return url;
    }

    /**
     * Any exception from elementAt, such as an out-of-range index, yields null. Index 0 is the
     * header item, not a feed item.
     */
    public AttributeItem getItem(int index) {
        try {
            return (AttributeItem) this.items.elementAt(index);
        }
        catch (Exception e) {
            return null;
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    private void readCacheFile(EvalContext context) throws HBaseException {
        if (this.useItemCache) {
            // With useItemCache on, the URL that is checked includes the current input parameters
            // as a query string.
            String url = appendQuery(feedUrl, context.getInputItem());
            FeedSupport.checkUrl(url);
        }
        else {
            FeedSupport.checkUrl(feedUrl);
        }

        // Only CACHE_MODE_READ reads the file; every other mode returns after the URL check with
        // items unchanged.
        if (this.cacheMode == CACHE_MODE_READ) {
            if (this.cacheFileName == null) {
                throw new HBaseException("rsb:cache", "A file name should be specified to use feed caching.");
            }
            File file = new File(this.cacheFileName);
            // An empty name or a missing file counts as having no cache and returns without error.
            // cachedDate takes the file's modification time in GMT form.
            if (this.cacheFileName.length() > 0 && file.exists()) {
                cachedDate = (new Date(file.lastModified())).toGMTString();
                try {
                    AttributeItem outputItem = context.getSecondaryItem();
                    AttributeItem newValues = new AttributeItem();
                    context.pushInput(newValues);
                    context.pushOutput(outputItem);
                    context.pushHandler(this);
                    String fileName = this.cacheFileName;
                    if (fileName.indexOf("://") == -1) {
                        fileName = "file://" + fileName;
                    }
                    FileFeedReader fileReader = new FileFeedReader(fileName);
                    fileReader.read(context, false);
                    // newValues, which was the pushed input during the read, goes to index 0 ahead
                    // of the items that onEvent appended.
                    this.items.add(0, newValues);
                }
                finally {
                    context.popHandler();
                    context.popInput();
                    context.popOutput();
                }
            }
        }
    }
    
    /**
     * Writes nothing for a null or empty list. Element 0 is written as the feed header, and the
     * elements from index 1 on are written as items. The header item itself is modified by adding
     * rsb:cached_date.
     */
    public static void writeCacheFile(EvalContext context, Vector cacheFileItems, String fileName) throws HBaseException {
        if (cacheFileItems != null && cacheFileItems.size() != 0) {
            if (fileName == null) {
                throw new HBaseException("rsb:cache", "A file name should be specified to use feed caching.");
            }

            AttributeItem feedProperties = (AttributeItem) cacheFileItems.elementAt(0);
            String date = (new Date()).toGMTString();

            OutputStream w = null;
            FeedWriter writer = null;

            try {
                feedProperties.addValue("rsb:cached_date", "" + date);
                w = new FileOutputStream(fileName);
                writer = new FeedWriter();
                writer.header = feedProperties;
                writer.output = w;

                for (int itemIndex = 1; itemIndex < cacheFileItems.size(); itemIndex++) {
                    writer.writeItem(null, (AttributeItem) cacheFileItems.elementAt(itemIndex));
                }
            }
            catch (IOException e) {
                // An IOException, such as failing to open the file, becomes an HBaseException with
                // the rsb:cache code.
                throw new HBaseException("rsb:cache", "Failed to cache the feed due to the following error. " + ErrorCodeException.messageOf(e));
            }
            catch(HBaseException ex)
            {
                // An HBaseException raised while writing is passed to writer.writeError and is not
                // rethrown.
                if (writer != null)
                    writer.writeError(null, ex);
            }
            finally {
                // finish runs before the stream is closed, so whatever it emits still reaches the
                // file.
                if (writer != null)
                    writer.finish(null);
                if (w != null) {
                    try {
                        w.close();
                    }
                    catch (Exception ignore) {
                    }
                }
            }
        }
    }
}
