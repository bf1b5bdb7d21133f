/*
 * Base of the sign-in dialogs. It routes every Base event into onDialogEvent, so a subclass
 * handles its WebDialog's events in one method and reports the outcome through listener.
 */
package net.brinevio.totemo.board;

import mojo.Base;

/**
 * A sign-in dialog: startLogin opens it, the events of its WebDialog reach onDialogEvent, and the
 * outcome goes to listener as success (access token and its expiry time in milliseconds, 0 when
 * it does not expire), error or cancel. The listener is called on the platform's UI thread.
 */
public abstract class DialogBase extends Base {
	/** Receives the outcome of a login. */
	public interface Listener {
		void onSuccess(String accessToken, long expires);

		void onError(String error);

		void onCancel();
	}

	/**
	 * Public and never assigned in this class; its owner sets it.
	 */
	public Listener listener;

	/** Clears the sign-in site's cookies, so that the next login dialog asks afresh. */
	public abstract void clearCookies();

	/** Opens the login dialog asking for scope (null for none). */
	public abstract void startLogin(String scope);

	public abstract void onDialogEvent(int event, Object sender, Object data);

	@Override
	public void onEvent(int type, Object source, Object param) {
		onDialogEvent(type, source, param);
	}
}
