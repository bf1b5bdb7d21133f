/*
 * Every server call goes through send, which builds the common fields, signs the form and starts
 * an HTTP exchange. The exchange's ServerCall listener passes the parsed reply to onReply, which
 * updates state and fires the event for that request name. Facebook calls use GraphCall, whose
 * replies go to onGraphResult. Friend lists and friend leaderboards then make a second request to
 * the server ("friends"), and friendRows merges its rows with the Facebook names. The login
 * dialog's outcome is queued onto the game thread by LoginOutcome. The static score store reaches
 * the object through instance, so an Analytics must be constructed before it is used.
 */
package net.brinevio.totemo.board;

import mojo.CharSet;
import mojo.Component;
import mojo.Platform;

/**
 * Client of the game's server (leaderboards, profile, promo codes, news) and of the Facebook
 * part (login, friends, their leaderboard, posts). Each call starts one request; its outcome
 * reaches the listeners as an event, with the result as param:
 * <pre>
 *  1 sign-in or profile/promo request failed     2 signed in
 *  3 score submission failed                     4 score submitted
 *  5 leaderboard failed                          6 leaderboard rows (ScoreRow[])
 *  7 news failed                                 8 news (NewsItem[])
 *  9 promo code refused                         10 promo code accepted (reward text)
 * 11 username not available                     12 profile updated
 * 13 Facebook login failed                      14 logged in to Facebook
 * 15 post failed                                16 posted
 * 17 friends failed                             18 friends (ScoreRow[], own row included)
 * 19 friends' leaderboard failed                20 friends' leaderboard rows (ScoreRow[])
 * </pre>
 * Server requests are form POSTs to the base address plus "/" and the request's name; each is
 * signed: its last field sig is the lowercase hex HMAC-SHA1, keyed with the secret, of the name,
 * '?' and the form text before "&amp;sig=". Replies are JSON objects; {"error": ...} refuses.
 * The base address and the secret are settings: the ServiceTable entries "server" and "secret".
 * Its state (user, local scores, news times, Facebook login) is saved in record 4.
 */
public final class Analytics extends Component
{
	/**
	 * Set by every constructor call, so the last Analytics built is the one that the static
	 * methods use.
	 */
	public static Analytics instance;

	/** Where the server is when no ServiceTable entry says otherwise. */
	public static final String DEFAULT_SERVER = "http://game.example/totemo";

	/** Score categories the local store keeps (category 0: the survival score). */
	private static final int CATEGORIES = 1;

	/** Permissions asked at the Facebook login: the friends list and posting. */
	private static final String FACEBOOK_SCOPE = "publish_stream";

	/**
	 * These four identify the client and go, unchanged, into every server request.
	 */
	private final String game;
	private final String product;
	private final String platform;
	private final String version;

	// Saved state.
	private String userId;
	/**
	 * Null while unknown; save writes null as "" and load turns "" back into null, so an empty
	 * name also comes back as null.
	 */
	private String username;
	private String location;
	private long lastSync;
	private long newsSeen;
	/**
	 * Indexed by category; a slot counts only while hasScores says so, because 0 is a valid score.
	 */
	private final int[] scores = new int[CATEGORIES];
	private final boolean[] hasScores = new boolean[CATEGORIES];
	/**
	 * With tokenExpires, the Facebook login that isLoggedIn checks; tokenExpires 0 means no expiry
	 * time.
	 */
	private String accessToken;
	private long tokenExpires;
	private String facebookId;
	private String facebookName;

	// This run only.
	private boolean signedIn;
	/**
	 * The newest news timestamp received this run; clear copies it into newsSeen, which then
	 * limits later refresh requests.
	 */
	private long newestNews;
	/**
	 * The login dialog whose outcome is awaited; outcomes of any other dialog are ignored, and
	 * logout clears it so an outcome still pending is dropped.
	 */
	private FacebookLoginDialog loginDialog;

	public Analytics(String game, String product, String platform, String version)
	{
		instance = this;
		this.game = game;
		this.product = product;
		this.platform = platform;
		this.version = version;
	}

	// ------------------------------------------------------------------------------------------
	// State (record 4)
	// ------------------------------------------------------------------------------------------

	public final void save(SaveBuffer out)
	{
		// Version byte, read back by readVersion. The write order below must match load's read
		// order exactly.
		out.writeByte(0);
		out.writeString(orEmpty(userId));
		out.writeString(orEmpty(username));
		out.writeString(orEmpty(location));
		out.writeLong(lastSync);
		out.writeLong(newsSeen);
		// The count is stored so load can read a record that holds more categories than
		// CATEGORIES; the extra entries are read and thrown away.
		out.writeByte(CATEGORIES);
		for (int i = 0; i < CATEGORIES; i++)
		{
			out.writeBoolean(hasScores[i]);
			out.writeInt(scores[i]);
		}
		out.writeString(orEmpty(accessToken));
		out.writeLong(tokenExpires);
		out.writeString(orEmpty(facebookId));
		out.writeString(orEmpty(facebookName));
	}

	/**
	 * Null (no record) keeps the defaults. A record that fails to read resets everything.
	 */
	public final void load(SaveBuffer in)
	{
		if (in == null)
			return;
		try
		{
			// Any failure part-way, including a short record, lands in the catch. There every
			// saved field is reset, so values read before the failure are not kept.
			in.readVersion();
			userId = orNull(in.readString());
			username = orNull(in.readString());
			location = orNull(in.readString());
			lastSync = in.readLong();
			newsSeen = in.readLong();
			int n = in.readUnsignedByte();
			for (int i = 0; i < n; i++)
			{
				boolean has = in.readBoolean();
				int score = in.readInt();
				if (i < CATEGORIES)
				{
					hasScores[i] = has;
					scores[i] = score;
				}
			}
			accessToken = orNull(in.readString());
			tokenExpires = in.readLong();
			facebookId = orNull(in.readString());
			facebookName = orNull(in.readString());
		}
		catch (Exception e)
		{
			userId = username = location = null;
			lastSync = newsSeen = 0;
			for (int i = 0; i < CATEGORIES; i++)
			{
				hasScores[i] = false;
				scores[i] = 0;
			}
			accessToken = facebookId = facebookName = null;
			tokenExpires = 0;
		}
	}

	private static String orEmpty(String s)
	{
		return s == null ? "" : s;
	}

	private static String orNull(String s)
	{
		return s == null || s.length() == 0 ? null : s;
	}

	// ------------------------------------------------------------------------------------------
	// Local score store
	// ------------------------------------------------------------------------------------------

	/**
	 * Keeps score for the next submission of category; a better score replaces a kept one.
	 */
	public static void submitScore(int category, int score)
	{
		Analytics a = instance;
		if (category < 0 || category >= CATEGORIES)
			return;
		// Higher is better: with 120 kept, 90 leaves it unchanged and 150 replaces it. A first
		// score is always kept.
		if (!a.hasScores[category] || score > a.scores[category])
		{
			a.scores[category] = score;
			a.hasScores[category] = true;
		}
	}

	/**
	 * True while a kept score of category waits for submission.
	 */
	public static boolean hasScore(int category)
	{
		return category >= 0 && category < CATEGORIES && instance.hasScores[category];
	}

	// ------------------------------------------------------------------------------------------
	// Game server
	// ------------------------------------------------------------------------------------------

	public final boolean isSignedIn()
	{
		return signedIn;
	}

	/**
	 * Signs in by the device id: event 2, or 1.
	 */
	public final void signIn()
	{
		// The server reply supplies userId, username and location; until then the "user" field is
		// sent as the null userId.
		send("signin", new String[] { "udid", Platform.getUdid() }, 1);
	}

	public final String getUsername()
	{
		return username;
	}

	public final String getLocation()
	{
		return location;
	}

	/**
	 * When news last arrived (ms), 0 before any.
	 */
	public final long getLastSync()
	{
		return lastSync;
	}

	/**
	 * Sends the kept score of category: event 4 (the score is no longer kept), or 3.
	 */
	public final void submitScore(int category)
	{
		// With nothing kept, failure is reported at once and no request is made.
		if (!hasScore(category))
		{
			fireEvent(3, null);
			return;
		}
		ServerCall call = send("score", new String[] { "category", String.valueOf(category), "score", String.valueOf(scores[category]) }, 3);
		// Remembers the value that was sent, so onReply can tell whether a better score was kept
		// while the request was pending.
		call.category = category;
		call.score = scores[category];
	}

	/**
	 * The leaderboard of category, variant 0 all time or 1 today, at most count rows plus the own
	 * row: event 6 with ScoreRow[], or 5.
	 */
	public final void fetchScores(int category, int variant, int count)
	{
		send("scores", new String[] { "category", String.valueOf(category), "variant", String.valueOf(variant), "count", String.valueOf(count) }, 5);
	}

	/**
	 * News newer than the ones cleared: event 8 with NewsItem[], or 7.
	 */
	public final void refresh()
	{
		// Asks only for news newer than newsSeen, which is 0 until clear has been called after
		// some news.
		send("news", new String[] { "since", String.valueOf(newsSeen) }, 7);
	}

	/**
	 * The news received so far count as seen: the next refresh asks only for newer ones.
	 */
	public final void clear()
	{
		if (newestNews > newsSeen)
			newsSeen = newestNews;
	}

	/**
	 * Renames the player: event 12, 11 when the name is taken, or 1.
	 */
	public final void updateProfile(String name)
	{
		send("profile", new String[] { "username", name }, 1);
	}

	/**
	 * Redeems a promo code: event 10 with the reward text, 9 when refused, or 1.
	 */
	public final void redeemPromo(String code)
	{
		send("promo", new String[] { "code", code }, 1);
	}

	/**
	 * Digits grouped by thousands with ',' (12345 gives "12,345"), appended to buffer when one is
	 * given.
	 */
	public static String formatNumber(CharSet buffer, int value)
	{
		// Widened to long before abs, so Integer.MIN_VALUE gives its digits rather than a negative
		// number.
		String digits = String.valueOf(Math.abs((long)value));
		StringBuilder b = new StringBuilder();
		if (value < 0)
			b.append('-');
		for (int i = 0; i < digits.length(); i++)
		{
			// A comma goes before every digit that has a multiple of three digits from itself to
			// the end: with "1234567", i=1 and i=4 get one, giving "1,234,567".
			if (i > 0 && (digits.length() - i) % 3 == 0)
				b.append(',');
			b.append(digits.charAt(i));
		}
		String s = b.toString();
		if (buffer != null)
			buffer.append(s);
		return s;
	}

	/**
	 * text with "$1" replaced by the formatted value.
	 */
	public static String format(String text, int value)
	{
		return Color.replace(text, "$1", formatNumber(null, value));
	}

	private static String setting(String key, String def)
	{
		ServiceTable table = ServiceTable.instance;
		ServiceEntry entry = table == null ? null : table.findEntry(key);
		// A missing table, a missing entry, or a null or empty value all fall back to def.
		return entry == null || entry.value == null || entry.value.length() == 0 ? def : entry.value;
	}

	/**
	 * Posts the signed request name with the common fields and the given pairs; the reply comes
	 * back to onReply.
	 */
	private ServerCall send(String name, String[] pairs, int failEvent)
	{
		// Twelve slots for the six common pairs and two for sig, plus room for pairs, which is a
		// flat key, value, key, value array.
		String[] params = new String[14 + pairs.length];
		int n = 0;
		params[n++] = "game";
		params[n++] = game;
		params[n++] = "product";
		params[n++] = product;
		params[n++] = "platform";
		params[n++] = platform;
		params[n++] = "version";
		params[n++] = version;
		params[n++] = "user";
		params[n++] = userId;
		params[n++] = "time";
		params[n++] = String.valueOf(Platform.getTimeMillis());
		for (int i = 0; i < pairs.length; i++)
			params[n++] = pairs[i];
		// The form is encoded before sig is added, so the signature covers every field except
		// itself. n >> 1 turns the slot count into a pair count.
		String form = HttpRequest.encodeParams(params, n >> 1);
		params[n++] = "sig";
		params[n++] = sign(name + "?" + form);
		String base = setting("server", DEFAULT_SERVER);
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		HttpRequest request = HttpRequest.createPost(base + "/" + name, params, n >> 1);
		ServerCall call = new ServerCall(name, failEvent);
		HttpExchange exchange = Platform.createAdapter(request, new HttpResponse());
		exchange.setListener(call);
		exchange.execute();
		// Returned so the caller can attach the data that onReply needs: the score for "score",
		// and the Facebook ids and names for "friends".
		return call;
	}

	/**
	 * Lowercase hex HMAC-SHA1 of text, keyed with the "secret" setting (the game id by default).
	 */
	private String sign(String text)
	{
		// A new Hmac is built for each request, keyed with the UTF-8 bytes of the secret setting,
		// or of the game id when that setting is empty.
		Mac mac = new Hmac(new JdkDigest("SHA-1"), Color.toUtf8Bytes(setting("secret", game)));
		byte[] data = Color.toUtf8Bytes(text);
		mac.update(data, 0, data.length);
		return Color.encode(mac.computeMac());
	}

	/**
	 * A server reply: reply is the parsed object, or null when the request failed or the text was
	 * not a JSON object.
	 */
	private void onReply(ServerCall call, JsonObject reply)
	{
		// A transport failure or an unparsable reply fires the request's own failure event, with
		// no text.
		if (reply == null)
		{
			fireEvent(call.failEvent, null);
			return;
		}
		String error = reply.getString("error");
		String name = call.name;
		// signin, profile and promo map a server error to events of their own. Any other request
		// that gets an error falls through to its failEvent, with the error text as param.
		if ("signin".equals(name))
		{
			if (error != null)
			{
				fireEvent(1, error);
				return;
			}
			userId = reply.getString("user");
			username = reply.getString("username");
			location = reply.getString("location");
			signedIn = true;
			fireEvent(2, null);
		}
		else if ("profile".equals(name))
		{
			if (error != null)
			{
				fireEvent(11, error);
				return;
			}
			username = reply.getString("username");
			location = reply.getString("location");
			fireEvent(12, null);
		}
		else if ("promo".equals(name))
		{
			if (error != null)
			{
				fireEvent(9, error);
				return;
			}
			fireEvent(10, reply.getString("reward"));
		}
		else if (error != null)
		{
			fireEvent(call.failEvent, error);
		}
		else if ("score".equals(name))
		{
			// A better score kept meanwhile stays for the next submission.
			if (scores[call.category] == call.score)
				hasScores[call.category] = false;
			fireEvent(4, null);
		}
		else if ("friends".equals(name))
		{
			// The friend list and the friend leaderboard both use the "friends" request; failEvent
			// 17 or 19 tells them apart and picks the success event.
			fireEvent(call.failEvent == 17 ? 18 : 20, friendRows(call, reply));
		}
		else if ("scores".equals(name))
		{
			fireEvent(6, readRows(reply.getArray("rows")));
		}
		else if ("news".equals(name))
		{
			Object[] items = reply.getArray("news");
			NewsItem[] records = new NewsItem[items.length];
			for (int i = 0; i < items.length; i++)
			{
				// An item that is not an object still gives a NewsItem, with an empty name and
				// empty details.
				JsonObject item = items[i] instanceof JsonObject ? (JsonObject)items[i] : null;
				NewsItem r = new NewsItem();
				if (item != null)
				{
					r.playerName = item.getString("name");
					r.details = item.getString("details");
					r.link = item.getString("link");
					r.avatarUrl = item.getString("avatar");
					r.timestamp = item.getLong("time", 0);
					r.hidden = item.getBoolean("hidden");
				}
				if (r.playerName == null)
					r.playerName = "";
				if (r.details == null)
					r.details = "";
				if (r.timestamp > newestNews)
					newestNews = r.timestamp;
				records[i] = r;
			}
			// Updated only when a news reply succeeds; getLastSync reports this time.
			lastSync = Platform.getTimeMillis();
			fireEvent(8, records);
		}
	}

	/**
	 * Leaderboard rows as the server sends them: rank (from 0), name, value, points and own.
	 */
	private static ScoreRow[] readRows(Object[] items)
	{
		ScoreRow[] rows = new ScoreRow[items.length];
		for (int i = 0; i < items.length; i++)
		{
			ScoreRow row = new ScoreRow();
			if (items[i] instanceof JsonObject)
			{
				JsonObject item = (JsonObject)items[i];
				// A row without "rank" takes its index in the reply, and a row without "id" uses
				// its name as the id, so rows can be matched against Facebook ids.
				row.rank = item.getInt("rank", i);
				row.text = item.getString("name");
				row.id = item.getString("id");
				row.value = item.getInt("value", 0);
				row.points = item.getInt("points", 0);
				row.isOwnRow = item.getBoolean("own");
			}
			if (row.text == null)
				row.text = "";
			if (row.id == null)
				row.id = row.text;
			rows[i] = row;
		}
		return rows;
	}

	/**
	 * Parses a reply text; null unless it is a JSON object.
	 */
	private static JsonObject parse(String text)
	{
		Object value = Color.parseJson(text, null);
		return value instanceof JsonObject ? (JsonObject)value : null;
	}

	// ------------------------------------------------------------------------------------------
	// Facebook
	// ------------------------------------------------------------------------------------------

	/**
	 * True while a Facebook access token is held and has not expired.
	 */
	public final boolean isLoggedIn()
	{
		// A token counts even without tokenExpires being set (0); otherwise it lasts until the
		// current time reaches tokenExpires.
		return accessToken != null && (tokenExpires == 0 || Platform.getTimeMillis() < tokenExpires);
	}

	/**
	 * Logs in through the Facebook login dialog, then reads the user's id and name: event 14, or
	 * 13 (also on a cancelled dialog).
	 */
	public final void login()
	{
		FacebookLoginDialog dialog = new FacebookLoginDialog();
		// Replacing loginDialog makes outcomes of any earlier dialog stale, and LoginOutcome
		// ignores them.
		loginDialog = dialog;
		dialog.listener = new LoginOutcome(dialog);
		// Cookies are cleared before startLogin, so each login begins from cleared cookies.
		dialog.clearCookies();
		dialog.startLogin(FACEBOOK_SCOPE);
	}

	/**
	 * Forgets the Facebook login.
	 */
	public final void logout()
	{
		loginDialog = null;
		accessToken = null;
		tokenExpires = 0;
		facebookId = null;
		facebookName = null;
	}

	/**
	 * The Facebook user's name; the username before a login.
	 */
	public final String getActorName()
	{
		if (facebookName != null)
			return facebookName;
		return orEmpty(username);
	}

	/**
	 * Posts to the feed of actor ("me" or a friend's id): event 16, or 15. messageText and
	 * captionText make the message; attachmentJson is the post's action link.
	 */
	public final void postStory(String actor, String headline, String description, String linkText, String messageText, String captionText, String caption, String attachmentJson)
	{
		String message = messageText;
		if (captionText != null)
			message = message == null ? captionText : message + "\n" + captionText;
		String[] args = new String[] {
			"message", message,
			"name", headline,
			"description", description,
			"link", linkText,
			"caption", caption,
			"actions", attachmentJson == null ? null : "[" + attachmentJson + "]" };
		new GraphRequest(new GraphCall(GraphCall.POST, 0, 0)).execute("/" + actor + "/feed", "POST", args, args.length >> 1);
	}

	/**
	 * The Facebook friends, those who play with their points in category (value above 0), the
	 * others with none, and the own row: event 18 with ScoreRow[], or 17.
	 */
	public final void requestFriends(int category)
	{
		requestFriendRows(GraphCall.FRIENDS, category, 0, 17);
	}

	/**
	 * The leaderboard of category (variant 0 all time, 1 today) among the Facebook friends and
	 * the player: event 20 with ScoreRow[], or 19.
	 */
	public final void requestLeaderboard(int category, int variant)
	{
		requestFriendRows(GraphCall.LEADERBOARD, category, variant, 19);
	}

	private void requestFriendRows(int kind, int category, int variant, int failEvent)
	{
		// Both a token and facebookId are required; facebookId is set only after the "/me" request
		// that follows a login succeeds.
		if (!isLoggedIn() || facebookId == null)
		{
			fireEvent(failEvent, null);
			return;
		}
		// Both kinds fetch "/me/friends"; the category and variant travel in the GraphCall until
		// onGraphResult uses them in the server request.
		new GraphRequest(new GraphCall(kind, category, variant)).execute("/me/friends", "GET", null, 0);
	}

	/**
	 * A Graph reply for call: the friends list goes on to the server, which says who plays.
	 */
	private void onGraphResult(GraphCall call, String text)
	{
		JsonObject reply = parse(text);
		int kind = call.kind;
		if (kind == GraphCall.POST)
		{
			// A post counts as done when the reply object has an "id"; any other reply fires 15.
			fireEvent(reply != null && reply.getString("id") != null ? 16 : 15, null);
			return;
		}
		if (kind == GraphCall.ME)
		{
			String id = reply == null ? null : reply.getString("id");
			if (id == null)
			{
				// The raw reply text goes with the failure event.
				fireEvent(13, text);
				return;
			}
			facebookId = id;
			facebookName = reply.getString("name");
			fireEvent(14, null);
			return;
		}
		int failEvent = kind == GraphCall.FRIENDS ? 17 : 19;
		if (reply == null)
		{
			fireEvent(failEvent, text);
			return;
		}
		// Builds parallel ids and names arrays in Facebook's order, with "" for missing values,
		// plus a comma list of the ids: two friends with ids 11 and 22 give "11,22".
		Object[] data = reply.getArray("data");
		String[] ids = new String[data.length];
		String[] names = new String[data.length];
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] instanceof JsonObject)
			{
				ids[i] = ((JsonObject)data[i]).getString("id");
				names[i] = ((JsonObject)data[i]).getString("name");
			}
			if (ids[i] == null)
				ids[i] = "";
			if (names[i] == null)
				names[i] = "";
			if (i > 0)
				list.append(',');
			list.append(ids[i]);
		}
		// failEvent travels with the server call, and onReply and friendRows use it to choose the
		// success event and the shape of the rows.
		ServerCall server = send("friends", new String[] {
			"fbid", facebookId,
			"ids", list.toString(),
			"category", String.valueOf(call.category),
			"variant", String.valueOf(call.variant) }, failEvent);
		server.friendIds = ids;
		server.friendNames = names;
	}

	/**
	 * The server's rows for the friends (id, name, rank, value, points, own). The friends list
	 * has every friend in Facebook's order after the own row; the leaderboard only the server's
	 * rows, with the Facebook names.
	 */
	private ScoreRow[] friendRows(ServerCall call, JsonObject reply)
	{
		ScoreRow[] found = readRows(reply.getArray("rows"));
		String[] ids = call.friendIds;
		String[] names = call.friendNames;
		// Leaderboard mode keeps the server's rows and order, and only renames them: the own row
		// takes the Facebook name, and a row whose id matches a friend takes that friend's name.
		if (call.failEvent == 19)
		{
			for (int i = 0; i < found.length; i++)
			{
				if (found[i].isOwnRow && facebookName != null)
					found[i].text = facebookName;
				for (int j = 0; j < ids.length; j++)
					if (ids[j].equals(found[i].id))
						found[i].text = names[j];
			}
			return found;
		}
		// List mode gives one row per friend plus the own row at index 0. A friend the server did
		// not return keeps the values of a fresh ScoreRow.
		ScoreRow[] rows = new ScoreRow[ids.length + 1];
		ScoreRow own = new ScoreRow();
		own.isOwnRow = true;
		own.id = facebookId;
		own.text = getActorName();
		for (int i = 0; i < found.length; i++)
			if (found[i].isOwnRow)
			{
				own.points = found[i].points;
				own.value = found[i].value;
				own.rank = found[i].rank;
			}
		rows[0] = own;
		for (int j = 0; j < ids.length; j++)
		{
			ScoreRow row = new ScoreRow();
			row.id = ids[j];
			row.text = names[j];
			for (int i = 0; i < found.length; i++)
				if (!found[i].isOwnRow && ids[j].equals(found[i].id))
				{
					row.points = found[i].points;
					row.value = found[i].value;
					row.rank = found[i].rank;
				}
			rows[j + 1] = row;
		}
		return rows;
	}

	/** Hands the login dialog's outcome (on the UI thread) to the game thread. */
	private final class LoginOutcome implements DialogBase.Listener
	{
		private final FacebookLoginDialog dialog;

		LoginOutcome(FacebookLoginDialog dialog)
		{
			this.dialog = dialog;
		}

		public void onSuccess(final String token, final long expires)
		{
			// Listener calls come from the UI thread, so the work is queued to the game thread,
			// where the rest of the state is changed.
			Platform.queueTask(new mojo.Task()
			{
				@Override
				public void run()
				{
					// An outcome of a dialog that is no longer current, after a newer login or a
					// logout, is ignored.
					if (loginDialog != dialog)
						return;
					loginDialog = null;
					// The token is stored before the GraphCall is built, because the GraphCall
					// takes the token that is current when it is constructed.
					accessToken = token;
					tokenExpires = expires;
					new GraphRequest(new GraphCall(GraphCall.ME, 0, 0)).execute("/me", "GET", null, 0);
				}
			});
		}

		public void onError(final String error)
		{
			failed(error);
		}

		public void onCancel()
		{
			failed(null);
		}

		private void failed(final String error)
		{
			Platform.queueTask(new mojo.Task()
			{
				@Override
				public void run()
				{
					if (loginDialog != dialog)
						return;
					loginDialog = null;
					fireEvent(13, error);
				}
			});
		}
	}

	/** One Graph request: the user (ME), the friends for a list or a leaderboard, or a post. */
	private final class GraphCall extends GraphListener
	{
		static final int ME = 0;
		static final int FRIENDS = 1;
		static final int LEADERBOARD = 2;
		static final int POST = 3;

		final int kind;
		final int category;
		final int variant;

		GraphCall(int kind, int category, int variant)
		{
			this.kind = kind;
			this.category = category;
			this.variant = variant;
			// Takes the token held now; a later logout or login does not change the token this
			// request uses.
			accessToken = Analytics.this.accessToken;
		}

		@Override
		public void onResult(String result)
		{
			onGraphResult(this, result);
		}

		/**
		 * The service refused the token: the login is forgotten. onResult follows.
		 */
		@Override
		public void onInvalidToken()
		{
			logout();
		}

		@Override
		public void onFailure(String result)
		{
			// Maps the kind to its failure event: ME 13, FRIENDS 17, LEADERBOARD 19, POST 15.
			fireEvent(kind == ME ? 13 : kind == FRIENDS ? 17 : kind == LEADERBOARD ? 19 : 15, result);
		}
	}

	/** One server request waiting for its reply. */
	private final class ServerCall extends HttpExchangeListener
	{
		final String name;
		final int failEvent;
		/**
		 * Filled by the caller of send after the request has started: category and score for
		 * "score", friendIds and friendNames for "friends".
		 */
		int category;
		int score;
		String[] friendIds;
		String[] friendNames;

		ServerCall(String name, int failEvent)
		{
			this.name = name;
			this.failEvent = failEvent;
		}

		@Override
		public void onResponse(HttpExchange exchange)
		{
			exchange.close();
			// parse gives null for any text that is not a JSON object, and onReply treats that as
			// a failed request.
			onReply(this, parse(exchange.getResponse().getText()));
		}

		/**
		 * No answer, or an error status (a refused signature is 403): the request failed.
		 */
		@Override
		public void onError(HttpExchange exchange)
		{
			exchange.close();
			onReply(this, null);
		}
	}

	/** A Digest over the platform's MessageDigest. */
	private static final class JdkDigest extends Digest
	{
		private final java.security.MessageDigest md;

		JdkDigest(String algorithm)
		{
			try
			{
				md = java.security.MessageDigest.getInstance(algorithm);
			}
			catch (java.security.NoSuchAlgorithmException e)
			{
				// The checked lookup failure is rethrown as an Error, so constructing a JdkDigest
				// never returns without a digest.
				throw new Error(e);
			}
		}

		@Override
		public void reset()
		{
			md.reset();
		}

		@Override
		public void updateRange(byte[] data, int offset, int length)
		{
			md.update(data, offset, length);
		}

		@Override
		public void doFinalInto(byte[] out, int offset)
		{
			try
			{
				// Writes the digest at offset, and MessageDigest.digest also resets the digest for
				// the next use.
				md.digest(out, offset, md.getDigestLength());
			}
			catch (java.security.DigestException e)
			{
				throw new Error(e);
			}
		}

		@Override
		public int getDigestLength()
		{
			return md.getDigestLength();
		}

		@Override
		public String getAlgorithm()
		{
			return md.getAlgorithm();
		}
	}
}
