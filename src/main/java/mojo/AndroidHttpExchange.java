/*
 * Runs one HTTP request per execute on its own daemon thread and keeps the status, body and
 * failure flag it gets. It then queues itself with Platform.queueTask so that run reports the
 * result on the game thread. close may come from the game thread at any time: it marks the
 * exchange closed, so run sends no event, and it disconnects a connection still in flight.
 */
package mojo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.brinevio.totemo.board.HttpExchange;
import net.brinevio.totemo.board.HttpRequest;
import net.brinevio.totemo.board.HttpResponse;

/**
 * The Android HttpExchange: the request goes out through HttpURLConnection on a worker thread,
 * and the result is handed back to the game thread through Platform.queueTask, where run() fills
 * nothing more and only reports it.
 */
final class AndroidHttpExchange extends HttpExchange
{
	/**
	 * HttpURLConnection takes milliseconds, so connect and read may each wait up to 20 seconds.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Volatile because close writes it on the game thread while the worker thread and run read it.
	 */
	private volatile boolean closed;
	/**
	 * Set only while perform runs, so close can disconnect a request still in flight; volatile
	 * because two threads use it.
	 */
	private volatile HttpURLConnection connection;
	/**
	 * These three are written only by perform on the worker thread and read by run after
	 * Platform.queueTask has passed the exchange on.
	 */
	private int status;
	private byte[] body;
	private boolean failed;

	AndroidHttpExchange(HttpRequest request, HttpResponse response)
	{
		super(request, response);
	}

	@Override
	public final void execute()
	{
		Thread worker = new Thread("http")
		{
			@Override
			public void run()
			{
				perform();
				// Queued even after a failure, so run always reports either EVENT_RESPONSE or
				// EVENT_ERROR unless the exchange was closed.
				Platform.queueTask(AndroidHttpExchange.this);
			}
		};
		// A daemon thread does not keep the process alive if a request hangs.
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public final void close()
	{
		closed = true;
		// Read into a local first, because the worker may set the field to null between the check
		// and the disconnect.
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	/**
	 * Runs on the worker thread. Any failure before a status line arrives leaves status 0.
	 */
	private void perform()
	{
		HttpURLConnection c = null;
		try
		{
			c = (HttpURLConnection)new URL(request.getUrl()).openConnection();
			connection = c;
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setUseCaches(false);
			String agent = request.getUserAgent();
			c.setRequestProperty("User-Agent", agent != null ? agent : Platform.getUserAgent());
			String headers = request.getHeaders();
			if (headers != null)
			{
				// Each header line is "Name: value", for example "Accept: text/html" sets Accept
				// to text/html; lines with no colon, or with the colon first, are skipped.
				String[] lines = headers.split("\r?\n");
				for (int i = 0; i < lines.length; i++)
				{
					int colon = lines[i].indexOf(':');
					if (colon > 0)
						c.setRequestProperty(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
				}
			}
			byte[] data = request.getBody();
			if (request.getMethod() == HttpRequest.POST)
			{
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				// A POST with no body still sends Content-Length 0.
				if (data == null)
					data = new byte[0];
				if (request.getContentType() != null)
					c.setRequestProperty("Content-Type", request.getContentType());
				// Fixed-length streaming sends the body as it is written instead of buffering it
				// in memory to measure it.
				c.setFixedLengthStreamingMode(data.length);
				OutputStream out = c.getOutputStream();
				out.write(data);
				out.close();
			}
			status = c.getResponseCode();
			// For statuses of 400 and up the body comes from the error stream, which may be null;
			// an empty body then stands in.
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			body = in == null ? new byte[0] : readAll(in);
			// Only 2xx counts as success, so 304 or 404 ends in EVENT_ERROR while the body is
			// still kept.
			failed = status < 200 || status >= 300;
		}
		catch (Exception e)
		{
			// A failure before the status arrives leaves status 0 and body null, and run passes
			// both to the response.
			failed = true;
		}
		finally
		{
			if (c != null)
				c.disconnect();
			// Cleared so a later close has nothing to disconnect.
			connection = null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Game thread: stores the result in the response and reports it, unless closed meanwhile.
	 */
	@Override
	public final void run()
	{
		// After close the response is not touched and no listener hears anything.
		if (closed)
			return;
		response.setResult(status, body);
		fireEvent(failed ? EVENT_ERROR : EVENT_RESPONSE, response);
	}
}
