/*
 * Holds what one exchange received. setResult stores the status and the raw bytes, and getText
 * decodes the bytes once and keeps the string until the next setResult.
 */
package net.brinevio.totemo.board;

/**
 * What an HttpExchange received: the status code and the body. The status is 0 when no answer
 * arrived at all.
 */
public final class HttpResponse
{
   private int status;
   private byte[] body;
   private String text;

   /**
    * Filled by the exchange before it reports, and from then on read only.
    */
   public final void setResult(int status, byte[] body)
   {
      this.status = status;
      this.body = body;
      // Clears the cached text, so getText decodes the new body instead of returning the old one.
      this.text = null;
   }

   public final int getStatus()
   {
      return status;
   }

   /**
    * The body's bytes; an empty array when there was none.
    */
   public final byte[] getBytes()
   {
      // Returns the stored array itself when there is one, and a new empty array on each call when
      // there is none.
      return body == null ? new byte[0] : body;
   }

   /**
    * The body as UTF-8 text; empty when there was none.
    */
   public final String getText()
   {
      if (text == null)
      {
         try
         {
            text = new String(getBytes(), "UTF-8");
         }
         catch (java.io.UnsupportedEncodingException e)
         {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new Error(e);
         }
      }
      return text;
   }
}
