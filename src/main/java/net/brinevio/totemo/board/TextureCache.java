/*
 * Keeps one HTTP exchange in flight: load queues URLs, next starts the first queued one when none
 * is running, and onEvent stores the result and calls next again. images maps each URL to its
 * image for the cache's lifetime, and get reads from it.
 */
package net.brinevio.totemo.board;

import java.util.HashMap;

import mojo.Component;
import mojo.Image;
import mojo.Platform;

/**
 * Images fetched over HTTP (the news avatars), kept by their URL. Loads run one at a time, in
 * the order asked; each ends with event 2 (loaded, param the URL, get returns the image) or 1
 * (failed, param the URL) to the listeners.
 */
public final class TextureCache extends Component
{
   private static TextureCache instance;

   private final HashMap images = new HashMap();
   private final java.util.ArrayList queue = new java.util.ArrayList();
   private HttpExchange loading;
   private String loadingUrl;

   public static TextureCache getInstance()
   {
      if (instance == null)
         instance = new TextureCache();
      return instance;
   }

   /**
    * The image loaded for url, or null when it has not arrived.
    */
   public final Image get(String url)
   {
      return (Image)images.get(url);
   }

   /**
    * Starts loading url, or queues it behind the load in progress. An image already here is
    * reported at once.
    */
   public final void load(String url)
   {
      if (images.get(url) != null)
      {
         fireEvent(2, url);
         return;
      }
      queue.add(url);
      next();
   }

   private void next()
   {
      // Returns while a load is running; onEvent calls next once that load ends.
      if (loading != null || queue.isEmpty())
         return;
      loadingUrl = (String)queue.remove(0);
      loading = Platform.createAdapter(HttpRequest.createGet(loadingUrl, null, 0), new HttpResponse());
      loading.setListener(this);
      loading.execute();
   }

   @Override
   public final void onEvent(int type, Object source, Object param)
   {
      if (source != loading)
         return;
      String url = loadingUrl;
      // loading is cleared before the events fire, so a listener that calls load starts its URL at
      // once, and the next() below then finds the cache busy.
      loading = null;
      loadingUrl = null;
      Image image = null;
      if (type == HttpExchange.EVENT_RESPONSE)
      {
         byte[] bytes = ((HttpResponse)param).getBytes();
         // An empty body, or an event other than a response, reports event 1.
         if (bytes.length > 0)
            image = Platform.loadImageBytes(bytes, 0, bytes.length);
      }
      if (image != null)
      {
         images.put(url, image);
         fireEvent(2, url);
      }
      else
      {
         fireEvent(1, url);
      }
      next();
   }
}
