/*
 * Callback base for graph requests; subclasses implement the three outcomes.
 */
package net.brinevio.totemo.board;

/**
 * Receives what a GraphRequest gets back, and gives it the access token it signs with (null for
 * none). onResult gets the body, or the error message when the answer holds an error;
 * onInvalidToken comes first when that error is a token the service refuses. onFailure gets the
 * body of a failed request.
 */
public abstract class GraphListener {
	/**
	 * Public and read by the request when it signs, so it has to be set before the request is
	 * sent.
	 */
	public String accessToken;

	public abstract void onResult(String result);

	public abstract void onInvalidToken();

	public abstract void onFailure(String result);
}
