/*
 * Only the user agent can change after construction: the constructor fixes method, URL, body,
 * content type and headers. The factories build GET and POST requests from key/value pairs through
 * encodeParams.
 */
package net.brinevio.totemo.board;

/**
 * One HTTP request as the exchanges send it: method, URL, optional form or raw body, extra header
 * lines and the user agent. Parameters are given as key/value pairs in one array: pair i is
 * params[2 * i] and params[2 * i + 1]; a pair whose value is null is left out.
 */
public final class HttpRequest
{
   /**
    * Values of method, read back through getMethod.
    */
   public static final int GET = 0;
   public static final int POST = 1;

   private int method;
   private String url;
   private byte[] body;
   private String contentType;
   private String headers;
   private String userAgent;

   public HttpRequest(String url, int method, byte[] body, String contentType, String headers)
   {
      this.url = url;
      this.method = method;
      this.body = body;
      this.contentType = contentType;
      this.headers = headers;
   }

   /**
    * A GET of url with the pairs appended as its query, after '?' or, when url has a query
    * already, after '&'.
    */
   public static HttpRequest createGet(String url, String[] params, int count)
   {
      String query = encodeParams(params, count);
      if (query.length() > 0)
         url = url + (url.indexOf('?') == -1 ? '?' : '&') + query;
      return new HttpRequest(url, GET, null, null, null);
   }

   /**
    * A POST of the pairs to url as an application/x-www-form-urlencoded body.
    */
   public static HttpRequest createPost(String url, String[] params, int count)
   {
      // The body carries the encoded pairs converted by Color.toUtf8Bytes; a GET sends no body.
      return new HttpRequest(url, POST, Color.toUtf8Bytes(encodeParams(params, count)),
         "application/x-www-form-urlencoded", null);
   }

   /**
    * key=value pairs joined by '&', both sides URL-encoded. For example {"a", "1", "b", "x y"}
    * with count 2 gives "a=1&b=x+y".
    */
   public static String encodeParams(String[] params, int count)
   {
      StringBuilder b = new StringBuilder();
      // params needs at least 2 * count entries, or the lookup throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < count; i++)
      {
         String value = params[i * 2 + 1];
         if (value == null)
            continue;
         // The separator goes in only once something has been written, so a skipped first pair
         // leaves no leading '&': {"a", null, "b", "2"} with count 2 gives "b=2".
         if (b.length() > 0)
            b.append('&');
         b.append(Color.urlEncode(params[i * 2])).append('=').append(Color.urlEncode(value));
      }
      return b.toString();
   }

   public final int getMethod()
   {
      return method;
   }

   public final String getUrl()
   {
      return url;
   }

   /**
    * The body to send, or null for none.
    */
   public final byte[] getBody()
   {
      return body;
   }

   public final String getContentType()
   {
      return contentType;
   }

   /**
    * Extra header lines "Name: value", separated by line breaks, or null.
    */
   public final String getHeaders()
   {
      return headers;
   }

   /**
    * Set after construction; the constructor leaves it null.
    */
   public final void setUserAgent(String userAgent)
   {
      this.userAgent = userAgent;
   }

   /**
    * Null means the platform's agent.
    */
   public final String getUserAgent()
   {
      return userAgent;
   }
}
