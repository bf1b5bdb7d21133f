/*
 * Shows web pages in a FacebookDialog and turns its DialogListener callbacks into WebDialog
 * events. Every call is moved to the UI thread with a main-looper Handler that launch creates. The
 * first loadUrl builds and shows the dialog, and later loads reuse its web view. The volatile
 * closed flag is shared by close, which may come from any thread, and the UI-thread callbacks.
 * Once it is set, loads stop, navigations are refused and no more errors or cancel events are
 * sent.
 */
package mojo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.brinevio.totemo.board.DialogListener;
import net.brinevio.totemo.board.FacebookDialog;
import net.brinevio.totemo.board.GameException;
import net.brinevio.totemo.board.ServerException;

/**
 * The Android WebDialog: it shows a FacebookDialog, whose FacebookWebClient reports to it as its
 * DialogListener. Calls may come from any thread and run on the UI thread; the events reach the
 * listeners there, so that an EVENT_NAVIGATE listener decides whether the page opens. The web
 * view loads pages itself, so no EVENT_CONTENT is sent.
 */
final class AndroidWebDialog extends WebDialog implements DialogListener
{
	private final WebDialogOptions options;
	/**
	 * Created by launch, so launch must run before any call made from a thread other than the UI
	 * thread.
	 */
	private Handler handler;
	private FacebookDialog dialog;
	/**
	 * Volatile because close sets it from any thread while the UI thread reads it.
	 */
	private volatile boolean closed;

	AndroidWebDialog(WebDialogOptions options)
	{
		this.options = options;
	}

	/**
	 * Joins the dialog to the UI thread; the dialog shows with the first loadUrl.
	 */
	void launch()
	{
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * On the UI thread the work runs at once, so calls made there take effect before they return.
	 */
	private void runOnUiThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}

	@Override
	public void loadUrl(final String url)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A load that arrives after close does not create the dialog again.
				if (closed)
					return;

				if (dialog == null)
				{
					dialog = new FacebookDialog(Platform.activity, url, AndroidWebDialog.this);
					// Without a close button only the page itself can end the dialog.
					dialog.setCancelable(options.getShowCloseButton());
					dialog.show();
				}
				else
					dialog.webView.loadUrl(url);
			}
		});
	}

	@Override
	public void loadContent(final String html)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// HTML given before the first loadUrl has no web view to go to and is dropped.
				if (dialog != null && !closed)
					dialog.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
		});
	}

	@Override
	public void stopLoading()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (dialog != null)
					dialog.webView.stopLoading();
			}
		});
	}

	@Override
	public void close()
	{
		// Set before the dismiss is posted, so the onDone that the dismiss causes sees it and
		// sends no EVENT_CANCEL.
		closed = true;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}

	/**
	 * The dialog went away: unless close did it, the user closed it.
	 */
	public void onDone()
	{
		if (closed)
			return;

		// Setting it here means the cancel fires only once, and later navigations and errors are
		// ignored.
		closed = true;
		fireEvent(EVENT_CANCEL, null);
	}

	/**
	 * The web client hands each page to open as values "url" and reads back "proceed".
	 */
	public void onNavigate(Bundle values)
	{
		// Listeners of EVENT_NAVIGATE may set proceed to false to keep the page from opening.
		NavigationEvent event = new NavigationEvent(values.getString("url"));

		// A closed dialog opens nothing more.
		if (closed)
			event.proceed = false;
		else
			fireEvent(EVENT_NAVIGATE, event);

		// Written back into the same Bundle so the web client can read the decision.
		values.putBoolean("proceed", event.proceed);
	}

	public void onError(ServerException error)
	{
		if (!closed)
			fireEvent(EVENT_ERROR, error.getMessage());
	}

	public void onFailure(GameException error)
	{
		if (!closed)
			fireEvent(EVENT_ERROR, error.getMessage());
	}
}
