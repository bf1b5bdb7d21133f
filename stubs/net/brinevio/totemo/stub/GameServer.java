// Stand-in for the game's server (not the real service): see the class comment below.
package net.brinevio.totemo.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the game's server (leaderboards, profile, promo codes, news); it is not the real
 * service. A JDK HttpServer on loopback that keeps its users, scores, promo codes and news in
 * memory and answers the requests of the game's Analytics client from what it holds.
 *
 * Every request is a form POST to /name; its last field sig must be the lowercase hex
 * HMAC-SHA1, keyed with the secret, of "name?" and the form text before "&amp;sig=", or the answer
 * is 403 {"error":"signature"}. Answers are JSON objects; a refusal is {"error": ...}.
 * Requests: signin (udid), score (user, category, score), scores (user, category, variant 0 all
 * time or 1 today, count), news (since), profile (user, username), promo (user, code), friends
 * (user, fbid, ids, category, variant). Avatars are served as GET /avatar/&lt;n&gt;.png.
 */
public final class GameServer extends LoopbackServer
{
	/** A 1x1 PNG, served for every avatar. */
	private static final byte[] AVATAR = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private static final long DAY = 24L * 60 * 60 * 1000;

	public static final class User
	{
		public String id, udid, name, location, fbid;
	}

	public static final class Score
	{
		public String user;
		public int category, score;
		public long time;
	}

	public static final class News
	{
		public String name, details, link, avatar;
		public long time;
		public boolean hidden;
	}

	private final String secret;
	public final List<User> users = new ArrayList<>();
	public final List<Score> scores = new ArrayList<>();
	public final List<News> news = new ArrayList<>();
	/** Promo code -> reward text; a code is redeemed once per user. */
	public final Map<String, String> promos = new HashMap<>();
	private final List<String> redeemed = new ArrayList<>();
	/** Paths of the requests received, in order. */
	public final List<String> requests = new ArrayList<>();
	/** Requests refused for their signature. */
	public int refused;

	public GameServer(String secret)
	{
		this.secret = secret;
	}

	public synchronized User addUser(String udid, String name, String location)
	{
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.udid = udid;
		u.name = name;
		u.location = location;
		users.add(u);
		return u;
	}

	public synchronized void addScore(User user, int category, int score, long time)
	{
		Score s = new Score();
		s.user = user.id;
		s.category = category;
		s.score = score;
		s.time = time;
		scores.add(s);
	}

	/** A news record; avatar n (0 for none) is served at /avatar/n.png. */
	public synchronized News addNews(String name, String details, String link, long time, int avatar, boolean hidden)
	{
		News n = new News();
		n.name = name;
		n.details = details;
		n.link = link;
		n.time = time;
		n.avatar = avatar == 0 ? null : "/avatar/" + avatar + ".png";
		n.hidden = hidden;
		news.add(n);
		return n;
	}

	@Override
	void handle(HttpExchange ex) throws java.io.IOException
	{
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		int status = 200;
		String reply;
		synchronized (this)
		{
			requests.add(path);
			if (path.startsWith("/avatar/"))
			{
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, AVATAR.length);
				OutputStream out = ex.getResponseBody();
				out.write(AVATAR);
				out.close();
				return;
			}
			String form = new String(body, "UTF-8");
			String name = path.substring(path.lastIndexOf('/') + 1);
			int cut = form.lastIndexOf("&sig=");
			Map<String, String> fields = parseForm(form);
			if (!"POST".equals(ex.getRequestMethod()) || cut < 0 || !sign(name + "?" + form.substring(0, cut)).equals(fields.get("sig")))
			{
				refused++;
				status = 403;
				reply = "{\"error\":\"signature\"}";
			}
			else
			{
				reply = answer(name, fields);
				if (reply == null)
				{
					status = 404;
					reply = "{\"error\":\"unknown request\"}";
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

	private String answer(String name, Map<String, String> fields)
	{
		if ("signin".equals(name))
		{
			String udid = fields.get("udid");
			if (udid == null)
				return error("udid");
			User u = null;
			for (User x : users)
				if (udid.equals(x.udid))
					u = x;
			if (u == null)
				u = addUser(udid, "Player" + (users.size() + 1), "Unknown");
			return "{\"user\":" + quote(u.id) + ",\"username\":" + quote(u.name) + ",\"location\":" + quote(u.location) + "}";
		}
		User u = null;
		for (User x : users)
			if (x.id.equals(fields.get("user")))
				u = x;
		if ("news".equals(name))
		{
			long since = num(fields.get("since"));
			StringBuilder b = new StringBuilder("{\"news\":[");
			String sep = "";
			for (News n : news)
				if (n.time > since)
				{
					b.append(sep).append("{\"name\":").append(quote(n.name)).append(",\"details\":").append(quote(n.details))
						.append(",\"link\":").append(quote(n.link)).append(",\"time\":").append(n.time)
						.append(",\"avatar\":").append(n.avatar == null ? "null" : quote(getBaseUrl() + n.avatar))
						.append(",\"hidden\":").append(n.hidden).append('}');
					sep = ",";
				}
			return b.append("]}").toString();
		}
		if (u == null)
			return error("user");
		if ("profile".equals(name))
		{
			String wanted = fields.get("username");
			if (wanted == null || wanted.trim().length() == 0)
				return error("invalid");
			for (User x : users)
				if (x != u && wanted.equalsIgnoreCase(x.name))
					return error("taken");
			u.name = wanted;
			return "{\"username\":" + quote(u.name) + ",\"location\":" + quote(u.location) + "}";
		}
		if ("promo".equals(name))
		{
			String code = fields.get("code");
			String reward = code == null ? null : promos.get(code);
			if (reward == null || redeemed.contains(u.id + "/" + code))
				return error("invalid");
			redeemed.add(u.id + "/" + code);
			return "{\"reward\":" + quote(reward) + "}";
		}
		int category = (int)num(fields.get("category"));
		int variant = (int)num(fields.get("variant"));
		if ("score".equals(name))
		{
			addScore(u, category, (int)num(fields.get("score")), System.currentTimeMillis());
			List<User> all = new ArrayList<>(users);
			List<int[]> rows = rank(all, category, variant);
			int rank = 0;
			for (int[] r : rows)
				if (all.get(r[0]) == u)
					rank = r[3];
			return "{\"rank\":" + rank + "}";
		}
		if ("scores".equals(name))
		{
			int count = (int)num(fields.get("count"));
			List<int[]> rows = rank(users, category, variant);
			StringBuilder b = new StringBuilder("{\"rows\":[");
			String sep = "";
			for (int[] r : rows)
			{
				User x = users.get(r[0]);
				if (r[3] < count || x == u)
				{
					b.append(sep).append(row(x, x.id, r, x == u));
					sep = ",";
				}
			}
			return b.append("]}").toString();
		}
		if ("friends".equals(name))
		{
			u.fbid = fields.get("fbid");
			List<String> ids = new ArrayList<>();
			for (String id : (fields.get("ids") == null ? "" : fields.get("ids")).split(","))
				if (id.length() > 0)
					ids.add(id);
			List<User> circle = new ArrayList<>();
			for (User x : users)
				if (x == u || (x.fbid != null && ids.contains(x.fbid)))
					circle.add(x);
			StringBuilder b = new StringBuilder("{\"rows\":[");
			String sep = "";
			for (int[] r : rank(circle, category, variant))
			{
				User x = circle.get(r[0]);
				b.append(sep).append(row(x, x.fbid, r, x == u));
				sep = ",";
			}
			return b.append("]}").toString();
		}
		return null;
	}

	/**
	 * Rows {index in who, best score, plays, rank} of those in who with a score in category
	 * (variant 1: within the last day), best first.
	 */
	private List<int[]> rank(List<User> who, int category, int variant)
	{
		long from = variant == 1 ? System.currentTimeMillis() - DAY : Long.MIN_VALUE;
		List<int[]> rows = new ArrayList<>();
		for (int i = 0; i < who.size(); i++)
		{
			int best = Integer.MIN_VALUE, plays = 0;
			for (Score s : scores)
				if (s.user.equals(who.get(i).id) && s.category == category && s.time >= from)
				{
					plays++;
					best = Math.max(best, s.score);
				}
			if (plays > 0)
				rows.add(new int[] { i, best, plays, 0 });
		}
		rows.sort((a, b) -> b[1] - a[1]);
		for (int i = 0; i < rows.size(); i++)
			rows.get(i)[3] = i;
		return rows;
	}

	private static String row(User x, String id, int[] r, boolean own)
	{
		return "{\"id\":" + quote(id) + ",\"name\":" + quote(x.name) + ",\"rank\":" + r[3] + ",\"value\":" + r[2]
			+ ",\"points\":" + r[1] + ",\"own\":" + own + "}";
	}

	private static String error(String code)
	{
		return "{\"error\":" + quote(code) + "}";
	}

	private String sign(String text)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			StringBuilder b = new StringBuilder();
			for (byte x : mac.doFinal(text.getBytes("UTF-8")))
				b.append(String.format("%02x", x & 0xFF));
			return b.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> parseForm(String form) throws java.io.UnsupportedEncodingException
	{
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static long num(String s)
	{
		try
		{
			return Long.parseLong(s);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
