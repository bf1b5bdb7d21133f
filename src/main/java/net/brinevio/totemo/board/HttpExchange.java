/*
 * Base for one HTTP round trip. A subclass sends the stored request in execute, fills the stored
 * response through setResult and then tells its listeners, unless close came first.
 */
package net.brinevio.totemo.board;

import mojo.Component;

/**
 * One request and its response (Platform.createAdapter makes them). execute sends the request;
 * when it is done the listeners get, on the game thread, EVENT_RESPONSE (a 2xx answer) or
 * EVENT_ERROR (no answer, or another status), with the response as param. After close no event
 * is reported.
 */
public abstract class HttpExchange extends Component
{
   /**
    * Event types passed as type to the listeners; HttpExchangeListener tells them apart.
    */
   public static final int EVENT_RESPONSE = 0;
   public static final int EVENT_ERROR = 1;

   protected final HttpRequest request;
   protected final HttpResponse response;

   /**
    * Both objects are kept for the life of the exchange; getRequest and getResponse hand out these
    * same instances.
    */
   protected HttpExchange(HttpRequest request, HttpResponse response)
   {
      this.request = request;
      this.response = response;
   }

   public final HttpRequest getRequest()
   {
      return request;
   }

   public final HttpResponse getResponse()
   {
      return response;
   }

   /**
    * Sends the request; returns at once.
    */
   public abstract void execute();

   /**
    * Drops the exchange: a pending result is no longer reported.
    */
   public abstract void close();
}
