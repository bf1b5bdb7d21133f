/*
 * Splits exchange events into two callbacks for subclasses.
 */
package net.brinevio.totemo.board;

import mojo.Base;

/**
 * Listener of an HttpExchange: its events arrive as onResponse (a 2xx answer) or onError.
 */
public abstract class HttpExchangeListener extends Base
{
   @Override
   public void onEvent(int type, Object source, Object param)
   {
      // Every type other than EVENT_RESPONSE goes to onError, and source must be an HttpExchange,
      // or the cast throws ClassCastException.
      if (type == HttpExchange.EVENT_RESPONSE)
         onResponse((HttpExchange)source);
      else
         onError((HttpExchange)source);
   }

   public abstract void onResponse(HttpExchange exchange);

   public abstract void onError(HttpExchange exchange);
}
