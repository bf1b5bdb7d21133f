/*
 * Turns a URL, an optional text body and header lines into an HttpRequest, paired with an empty
 * HttpResponse through Platform.createAdapter, and returns the exchange without sending it.
 */
package mojo;

import net.brinevio.totemo.board.HttpExchange;
import net.brinevio.totemo.board.HttpRequest;
import net.brinevio.totemo.board.HttpResponse;

/**
 * Builds an HttpExchange from a URL, a text payload, header lines and a method (0 GET, 1 POST).
 */
public final class HttpClient
{
	private HttpClient()
	{
	}

	/**
	 * The payload, when not null, is sent as the UTF-8 body; headers are "Name: value" lines. The
	 * exchange is returned unstarted: call execute.
	 */
	public static HttpExchange create(String url, String payload, String headers, int method)
	{
		byte[] body = null;
		if (payload != null)
		{
			try
			{
				body = payload.getBytes("UTF-8");
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				// The Java platform must support UTF-8, so this is not expected to happen; it is
				// rethrown unchecked so the method need not declare the exception.
				throw new Error(e);
			}
		}
		// A null payload leaves body null, so the request carries no body.
		HttpRequest request = new HttpRequest(url, method, body, null, headers);
		return Platform.createAdapter(request, new HttpResponse());
	}
}
