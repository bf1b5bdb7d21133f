/*
 * Sends one graph call over HTTP and passes the reply text to a listener. execute builds a POST or
 * GET request from fixed and caller pairs and starts an exchange; onResponse or onError then reads
 * the shared response object.
 */
package net.brinevio.totemo.board;

import mojo.Platform;

final class GraphRequest extends HttpExchangeListener {
	private HttpResponse response = new HttpResponse();
	private GraphListener listener;

	/**
	 * Shared by all instances; it holds 32 pairs, so after the two fixed pairs at most 30 caller
	 * pairs fit.
	 */
	private static final String[] params = new String[64];
	
	public GraphRequest(GraphListener listener) {
		this.listener = listener;
	}

	public void execute(String path, String httpMethod, String[] args, int numArgs) {
		int index = 0;
		
		params[index++] = "format";
		params[index++] = "json";
		
		if(listener.accessToken != null) {
			params[index++] = "access_token";
			params[index++] = listener.accessToken;
		}

		// args is flat: pair i has its name at 2i and its value at 2i + 1.
		for(int i = 0; i < numArgs; i++) {
			params[index++] = args[i * 2 + 0];
			params[index++] = args[i * 2 + 1];
		}

		String url = Config.graphUrl + path;
		// Any method other than exactly "POST" is sent as GET.
		HttpRequest r = "POST".equals(httpMethod) ? HttpRequest.createPost(url, params, index >> 1) : HttpRequest.createGet(url, params, index >> 1); 
		HttpExchange exchange = Platform.createAdapter(r, response);
		exchange.setListener(this);
		exchange.execute();
	}
	
	@Override
	public void onResponse(HttpExchange worker) {
		String result = response.getText();

		Object obj = Color.parseJson(result, null);
		if(obj instanceof JsonObject) {
			Object error = ((JsonObject)obj).get("error");
			if(error instanceof JsonObject) {
				((JsonObject)error).get("type");
				Object msg = ((JsonObject)error).get("message");
				
				// An exact message match tells the listener the token is invalid, and the message
				// text then replaces the raw reply passed to onResult.
				if ("Error validating access token.".equals(msg)) {
					listener.onInvalidToken();				
				}
				if(msg != null) {
					result = Platform.toStringSafe(msg);
				}
			}
		}
		
		listener.onResult(result);
	}
	
	@Override
	public void onError(HttpExchange httpExchange) {
		String result = response.getText();
		
		listener.onFailure(result);
	}
}
