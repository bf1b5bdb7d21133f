/*
 * Stands between a FacebookDialog's web view and its listener. Every navigation is offered to the
 * listener through mayOpen, and a refused page is blocked and the loading dialog hidden. The
 * loading dialog is shown while a permitted page loads and is dismissed when it finishes or fails.
 */
package net.brinevio.totemo.board;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of a FacebookDialog. Each page the web view is about to open goes to the
 * dialog's listener through onNavigate, as values "url"; the listener answers "proceed" (false
 * keeps the page from opening). A page that fails to load goes to its onError.
 */
final class FacebookWebClient extends WebViewClient {
	private final FacebookDialog dialog;

	FacebookWebClient(FacebookDialog dialog) {
		this.dialog = dialog;
	}

	/** Asks the listener whether url may open. */
	private boolean mayOpen(String url) {
		Bundle values = new Bundle();
		values.putString("url", url);
		dialog.listener.onNavigate(values);
		// A listener that leaves "proceed" unset lets the page open.
		boolean proceed = values.getBoolean("proceed", true);
		if(!proceed) {
			dialog.loadingDialog.dismiss();
		}
		return proceed;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// WebView takes true to mean the app has handled the url itself, so a refused url is not
		// loaded.
		return !mayOpen(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A redirect can arrive here without passing shouldOverrideUrlLoading.
		if(mayOpen(url)) {
			dialog.loadingDialog.show();
		} else {
			// Here the load has already begun, so a refused page has to be stopped.
			view.stopLoading();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dialog.loadingDialog.dismiss();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		dialog.loadingDialog.dismiss();
		// The description, error code and failing url reach the listener as a ServerException.
		dialog.listener.onError(new ServerException(description, errorCode, failingUrl));
	}
}
