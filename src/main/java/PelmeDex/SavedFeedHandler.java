/*
 * Replays a previously saved feed addressed by an rsbcache URL. read chooses the in-memory cache
 * or a disk-backed FeedCache by the marker in the URL, then merges the first saved item into the
 * input item as the header. Each remaining item is emitted through the callback, with the
 * secondary item reused as the buffer for every event.
 */
package PelmeDex;

import java.util.Vector;

public class SavedFeedHandler implements FeedReader {
   private String path = "";
   private String baseUrl = "";
   private String url;

   public SavedFeedHandler(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   @Override
   public void read(EvalContext context, boolean headerOnly) throws HBaseException {
      this.url = this.baseUrl + this.path;
      Vector items;
      // The markers are searched anywhere in the URL, and the memory form wins when both appear.
      if(this.url.indexOf("rsbcache://local/mem/") != -1) {
         items = (Vector)context.memoryCache.get(this.url);
      } else {
         if(this.url.indexOf("rsbcache://local/disk/") == -1) {
            throw new HBaseException("rsb:saved_feed", "The URL specified \'" + this.url + "\', is not a valid Feedworks saved feed URL.");
         }
         String diskPath = this.url.substring("rsbcache://local/disk/".length());
         FeedCache cache = new FeedCache((String)context.callStack.peek(), this.url);
         cache.cacheFileName = StringUtil.urlDecode(diskPath);
         // Read mode with cache-only updates loads the stored file without refreshing it.
         cache.cacheMode = FeedCache.CACHE_MODE_READ;
         cache.updateMode = FeedCache.UPDATE_MODE_CACHE_ONLY;
         cache.load(context);
         items = cache.getItems();
      }

      if(items != null) {
         int index;
         if(items.size() > 0) {
            AttributeItem header = context.getInputItem();
            AttributeItem body = context.getSecondaryItem();
            header.mergeItem((AttributeItem)items.get(0));

            // the first saved item fills the header, every further one is pushed as an output item
            for(index = 1; index < items.size(); ++index) {
               AttributeItem item = (AttributeItem)items.get(index);
               // Clearing every value before merging keeps fields of an earlier item from leaking
               // into the next event.
               body.removeValue("*");
               body.mergeItem(item);
               context.getCallback().onEvent(context, body);
            }
         }

      } else {
         // A null list means nothing is stored under that URL; an empty list is not an error and
         // simply emits nothing.
         throw new HBaseException("rsb:saved_feed", "The feed \'" + this.url + "\' is not one of the saved feeds.");
      }
   }
}
