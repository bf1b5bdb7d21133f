// Stand-in for the sign-in service's Graph API (not the real service): see the class comment below.
package net.brinevio.totemo.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the sign-in service's (Facebook's) Graph API; it is not the real service. A JDK
 * HttpServer on loopback that keeps its users, friendships, access tokens and posts in memory and
 * answers the Graph calls the game makes (Config.graphUrl points at it):
 * <pre>
 *  GET  /me?access_token=T            {"id":..,"name":..}
 *  GET  /me/friends?access_token=T    {"data":[{"id":..,"name":..},..]}
 *  POST /&lt;id or me&gt;/feed               {"id":"&lt;poster&gt;_&lt;n&gt;"}  (form: access_token, message, name,
 *                                     description, link, caption, actions)
 * </pre>
 * Every call also carries format=json. An unknown or revoked token is answered, like the other
 * errors the game reads, as 200 {"error":{"type":"OAuthException","message":"Error validating
 * access token."}}; an unknown call is 404, and while failPosts is set a post is 500.
 * The login dialog is not served (no page loads under Robolectric): login(user) gives a token and
 * the redirect URL fbconnect://success#access_token=..&amp;expires_in=.. that the host hands to the
 * dialog's WebViewClient.
 */
public final class GraphServer extends LoopbackServer
{
	public static final class User
	{
		public String id, name;
		public final List<User> friends = new ArrayList<>();
	}

	public static final class Post
	{
		/** Who posted, and the feed it went to. */
		public User from, to;
		public Map<String, String> fields;
		public String id;
	}

	private static final String TOKEN_ERROR =
		"{\"error\":{\"type\":\"OAuthException\",\"message\":\"Error validating access token.\"}}";

	public final List<User> users = new ArrayList<>();
	public final List<Post> posts = new ArrayList<>();
	/** Access token -> its user. */
	private final Map<String, User> tokens = new HashMap<>();
	private int tokenCount;
	/** "METHOD path" of the requests received, in order. */
	public final List<String> requests = new ArrayList<>();
	/** While set, every post fails. */
	public volatile boolean failPosts;

	public synchronized User addUser(String id, String name)
	{
		User u = new User();
		u.id = id;
		u.name = name;
		users.add(u);
		return u;
	}

	/** Makes a and b friends of each other. */
	public synchronized void addFriends(User a, User b)
	{
		a.friends.add(b);
		b.friends.add(a);
	}

	/** A new access token for user, valid until revoke. */
	public synchronized String issueToken(User user)
	{
		String token = "T" + (++tokenCount) + "x" + user.id;
		tokens.put(token, user);
		return token;
	}

	/** The redirect of a granted login for user, expiring in expiresIn seconds (0: never). */
	public String login(User user, int expiresIn)
	{
		return "fbconnect://success#access_token=" + issueToken(user) + "&expires_in=" + expiresIn;
	}

	/** Makes every token of user invalid. */
	public synchronized void revoke(User user)
	{
		tokens.values().removeIf(u -> u == user);
	}

	@Override
	void handle(HttpExchange ex) throws java.io.IOException
	{
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(readAll(ex.getRequestBody()), "UTF-8");
		Map<String, String> fields = parseForm(query == null ? "" : query);
		fields.putAll(parseForm(form));
		int status = 200;
		String reply;
		synchronized (this)
		{
			requests.add(method + " " + path);
			User me = tokens.get(fields.get("access_token"));
			String[] parts = path.substring(1).split("/");
			if (parts.length == 2 && "feed".equals(parts[1]) && "POST".equals(method) && failPosts)
			{
				status = 500;
				reply = "{\"error\":{\"type\":\"Exception\",\"message\":\"Post failed.\"}}";
			}
			else if (parts.length < 1 || parts.length > 2 || (parts.length == 2 && !"friends".equals(parts[1]) && !"feed".equals(parts[1])))
			{
				status = 404;
				reply = "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request.\"}}";
			}
			else if (me == null)
				reply = TOKEN_ERROR;
			else
			{
				User who = "me".equals(parts[0]) ? me : find(parts[0]);
				if (who == null)
				{
					status = 404;
					reply = "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unknown object.\"}}";
				}
				else if (parts.length == 1)
					reply = "{\"id\":" + quote(who.id) + ",\"name\":" + quote(who.name) + "}";
				else if ("friends".equals(parts[1]) && "GET".equals(method))
				{
					StringBuilder b = new StringBuilder("{\"data\":[");
					for (int i = 0; i < who.friends.size(); i++)
					{
						User f = who.friends.get(i);
						b.append(i > 0 ? "," : "").append("{\"id\":").append(quote(f.id)).append(",\"name\":").append(quote(f.name)).append('}');
					}
					reply = b.append("]}").toString();
				}
				else if ("feed".equals(parts[1]) && "POST".equals(method))
				{
					Post post = new Post();
					post.from = me;
					post.to = who;
					post.fields = fields;
					post.id = me.id + "_" + (posts.size() + 1);
					posts.add(post);
					reply = "{\"id\":" + quote(post.id) + "}";
				}
				else
				{
					// A GET of a feed is 404 here, whereas the Graph API answers it with the
					// feed's posts.
					status = 404;
					reply = "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request.\"}}";
				}
			}
		}
		byte[] bytes = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private User find(String id)
	{
		for (User u : users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	private static Map<String, String> parseForm(String form) throws java.io.UnsupportedEncodingException
	{
		Map<String, String> fields = new LinkedHashMap<>();
		if (form.isEmpty())
			return fields;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}
}
