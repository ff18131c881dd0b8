package PelmeDex;

import java.util.Vector;

public class SavedFeedHandler implements FeedOperation {
   private String path = "";
   private String baseUrl = "";
   private String url;

   public SavedFeedHandler(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   @Override
   public void run(ScriptContext context, boolean flag) throws OperationException {
      this.url = this.baseUrl + this.path;
      Object feedData = null;
      Object feedSource = null;
      String feedName = "";
      int cacheMode = 0;
      Vector items;
      if(this.url.indexOf("rsbcache://local/mem/") != -1) {
         items = (Vector)context.memoryCache.get(this.url);
      } else {
         if(this.url.indexOf("rsbcache://local/disk/") == -1) {
            throw new OperationException("rsb:saved_feed", "The URL specified \'" + this.url + "\', is not a valid Feedworks saved feed URL.");
         }
         String diskPath = this.url.substring("rsbcache://local/disk/".length());
         cacheMode = DiskFeedCache.DEFAULT_MODE;
         DiskFeedCache cache = new DiskFeedCache((String)context.locationStack.peek(), PathUtils.decode(diskPath));
         cache.feedName = PathUtils.decode(diskPath);
         cache.mode = cacheMode;
         cache.format = DiskFeedCache.DEFAULT_FORMAT;
         cache.load(context);
         items = cache.getItems();
      }

      if(items != null) {
         int index;
         if(items.size() > 0) {
            FeedItem header = context.getHeader();
            FeedItem body = context.getBody();
            header.copyFrom((FeedItem)items.get(0), true);

            // the first saved item fills the header, every further one is pushed as an output item
            for(index = 1; index < items.size(); ++index) {
               FeedItem item = (FeedItem)items.get(index);
               body.clearAttributes("*");
               body.copyFrom(item, true);
               context.pushItem(body);
            }
         }

      } else {
         throw new OperationException("rsb:saved_feed", "The feed \'" + this.url + "\' is not one of the saved feeds.");
      }
   }
}
