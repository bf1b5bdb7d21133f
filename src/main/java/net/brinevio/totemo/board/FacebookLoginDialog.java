/*
 * Runs a login in an embedded web dialog and reports the outcome to a listener. startLogin puts
 * name/value pairs into a shared array, opens a dialog with this object as its listener, and loads
 * a GET address built from those pairs. onDialogEvent then checks each navigation: the redirect
 * address is parsed for an error or an access token, a cancel address reports cancellation, and
 * other fbconnect links are blocked.
 */
package net.brinevio.totemo.board;

import mojo.NavigationEvent;
import mojo.Platform;
import mojo.WebDialog;
import mojo.WebDialogOptions;

public final class FacebookLoginDialog extends DialogBase {

	private WebDialog dialog;
	private WebDialogOptions dialogOptions = new WebDialogOptions();
	
	/**
	 * Shared by every instance and rewritten on each startLogin call; only the first index
	 * entries, read as name/value pairs, are handed to the request.
	 */
	private static final String loginParams[] = new String[8 + 24]; 
	
	public FacebookLoginDialog() {
		dialogOptions.setShowCloseButton(true);
		dialogOptions.setStyle(0);
		dialogOptions.setUserData(-1);
		dialogOptions.setCloseImage("ui/close.png");
	}

	@Override
	public void clearCookies() {
		Platform.updateCookie(Config.loginUrl);
	}
	
	@Override
	public void startLogin(String scope) {
		int index = 0;

		loginParams[index++] = "client_id";
		loginParams[index++] = Config.facebookAppId;

		loginParams[index++] = "redirect_uri";
		loginParams[index++] = "fbconnect://success";
		
		loginParams[index++] = "type";
		loginParams[index++] = "user_agent";
		
		loginParams[index++] = "display";
		loginParams[index++] = "touch";

		if(scope != null) {
			loginParams[index++] = "scope";
			loginParams[index++] = scope;
		}

		dialog = Platform.createWebDialog(dialogOptions);
		dialog.setListener(this);
		// index >> 1 turns the entry count into a pair count: 10 entries with a scope give 5
		// pairs, and 8 entries without one give 4.
		HttpRequest r = HttpRequest.createGet(Config.oauthUrl, loginParams, (index >> 1));

		dialog.loadUrl(r.getUrl());
	}

	@Override
	public void onDialogEvent(int event, Object sender, Object data) {
		switch(event) {
		case WebDialog.EVENT_CANCEL: {
			WebDialog html = (WebDialog)sender;
			html.close();
			listener.onCancel();
			break;
		}
		case WebDialog.EVENT_ERROR: {
			WebDialog html = (WebDialog)sender;
			String error = (String)data;
			
			html.close();
			listener.onError(error);
			break;
		}
		case WebDialog.EVENT_CONTENT: {
			WebDialog html = (WebDialog)sender;
			String s = (String)data;
			html.loadContent(s);
			break;
		}
		case WebDialog.EVENT_NAVIGATE: {
			NavigationEvent action = (NavigationEvent)data;
			WebDialog html = (WebDialog)sender;
			String url = action.url;
			// Only an address that starts with the redirect URI is the redirect.
			boolean success = url.startsWith("fbconnect://success");
			if(success) {
				// User has granted access permissions to the app, or has cancelled his login attempt in that dialog.
				// Parse the query parameters from URL
				html.stopLoading();
				html.close();
				
				// Success:
				//fbconnect://success#access_token=...&expires_in=0
				//fbconnect://success?error=access_denied&error_reason=user_denied

				int idx = url.lastIndexOf('?');
				if(idx == -1) {
					idx = url.lastIndexOf('#');
				}

				// With neither separator the dialog still closes, but no listener method is
				// called.
				if(idx != -1) {
					String query = Color.parseQuery(url.substring(idx + 1));
					// Check access denied
					String error = Color.getParam(query, "error");
					if(error == null) {
						error = Color.getParam(query, "error_type");
					}
					if(error != null) {
						listener.onError(error);
					}
					else {
						String accessToken = Color.getParam(query, "access_token");
						String expTime = Color.getParam(query, "expires_in");
						long expires = 0;
						if(expTime != null && !"0".equals(expTime)) {
							// Keeps a five-minute margin: expires_in=3600 gives (3600 - 300) *
							// 1000 = 3,300,000 ms past now; a missing or "0" value leaves expires
							// at 0.
							expires = (Integer.parseInt(expTime) - 5 * 60) * 1000L + Platform.getTimeMillis();
						}

						if(accessToken != null) {
							listener.onSuccess(accessToken, expires);
						} else {
							// otherwise, error is unknown
							listener.onError(query);
						}
					}
				}
				// Stops the web view from loading the redirect address itself.
				action.proceed = false;
			}
			
			else {
				// Check for 'canceled' in a variety of formats...
				boolean isCanceled = url.startsWith("fbconnect:cancel") || url.startsWith("fbconnect://cancel");
				if(isCanceled) {
					html.stopLoading();
					html.close();
					
					listener.onCancel();
					action.proceed = false;
				}
				else {
					// Don't act on other links starting with fbconnect
					boolean handled = url.startsWith("fbconnect");
					// Any other fbconnect link is blocked; all other addresses load normally.
					action.proceed = !handled;
				}
			}
		}
		} // case
	}
}
