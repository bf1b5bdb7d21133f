/*
 * Base for the social tests. start brings up a local Graph server and game server and fills them
 * with four accounts and three scores. It then launches the game and points the game's "server"
 * entry and Config's sign-in addresses at them. The other methods drive the login dialog and wait
 * through until, which runs single frames with real sleeps in between so that replies from the
 * servers' threads can arrive.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import mojo.Platform;

import net.brinevio.totemo.stub.GameServer;
import net.brinevio.totemo.stub.GraphServer;

import org.robolectric.shadows.ShadowDialog;

/**
 * One social session for the tests: the stand-ins on loopback with Ann, who plays on this device,
 * and her Facebook friends Bob and Dee, who play elsewhere (Bob's score is two days old), and Cid,
 * who does not; the game launched and pointed at them. Under Robolectric no page loads in the
 * login dialog, so the test hands its web client the redirect (the host's part).
 */
abstract class SocialSession
{
	/**
	 * One day in milliseconds, used to date a score two days back.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	GameHarness game;
	GraphServer graph = new GraphServer();
	GameServer server = new GameServer("totemo");
	/**
	 * Graph accounts; their ids "100" to "400" are what the fbid fields of the game server's users
	 * refer to.
	 */
	GraphServer.User ann, bob, cid, dee;

	/** Starts the stand-ins with Ann and her friends and launches the game pointed at them. */
	void start() throws Exception
	{
		useGraph(graph.start());
		ann = graph.addUser("100", "Ann");
		bob = graph.addUser("200", "Bob");
		cid = graph.addUser("300", "Cid");
		dee = graph.addUser("400", "Dee");
		graph.addFriends(ann, bob);
		graph.addFriends(ann, cid);
		graph.addFriends(ann, dee);
		String base = server.start();
		game = new GameHarness().launch();
		game.frames(10);
		// The game's "server" entry is replaced after launch, so later requests go to the local
		// game server.
		ServiceTable.instance.findEntry("server").value = base;
		// Ann plays on this device; Bob and Dee play elsewhere, Bob's score is two days old.
		long now = System.currentTimeMillis();
		// The device's own player is keyed by Platform.getUdid(), so the game sees this score as
		// its own.
		server.addScore(server.addUser(Platform.getUdid(), "Ann", "Here"), 0, 800, now);
		GameServer.User bobPlayer = server.addUser("bob-phone", "Bob", "There");
		bobPlayer.fbid = "200";
		// Dated two days back, so the Today leaderboard leaves this score out while the all-time
		// one keeps it.
		server.addScore(bobPlayer, 0, 500, now - 2 * DAY);
		GameServer.User deePlayer = server.addUser("dee-phone", "Dee", "There");
		deePlayer.fbid = "400";
		server.addScore(deePlayer, 0, 900, now);
	}

	/** Points the sign-in settings (Config's hosts and app id) at the Graph stand-in. */
	static void useGraph(String graphBase)
	{
		// Fully qualified, because Robolectric's Config annotation is imported in these tests
		// under the same simple name.
		net.brinevio.totemo.board.Config.graphUrl = graphBase;
		net.brinevio.totemo.board.Config.oauthUrl = graphBase + "/dialog/oauth";
		net.brinevio.totemo.board.Config.loginUrl = graphBase;
		net.brinevio.totemo.board.Config.facebookAppId = "4242";
	}

	/** Runs frames until done, for at least 30 s of real time (the clock the game reads runs ahead). */
	void until(String what, BooleanSupplier done) throws InterruptedException
	{
		// Up to 1500 rounds of one frame and a 20 ms sleep; the final assert names what was
		// awaited and adds the game's description.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++)
		{
			game.frames(1);
			Thread.sleep(20);
		}
		assertTrue(what + "\n" + game.describe(), done.getAsBoolean());
	}

	Button widget(String text)
	{
		// Fails with the screen description when no widget has the text, so callers can tap the
		// result without a null check.
		Button b = GameHarness.find(game.page(), text);
		assertNotNull(text + "\n" + game.describe(), b);
		return b;
	}

	/** Taps the footer icon 7 (accepting the terms when they come first). */
	void openFacebookMenu()
	{
		game.tap(GameHarness.byId(game.page(), 7));
		if (game.screen() instanceof TermsScreen)
			game.tap(widget("YES"));
		// Either route must end on FacebookMenuScreen, or the assert fails with the game's
		// description.
		assertTrue(game.describe(), game.screen() instanceof FacebookMenuScreen);
	}

	/** Waits for a new login dialog and returns it, showing. */
	FacebookDialog loginDialog(Dialog previous) throws InterruptedException
	{
		// Comparing with previous skips a dialog already handled; a null previous accepts the
		// first dialog that appears.
		until("login dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null);
		FacebookDialog dialog = (FacebookDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Hands the dialog's web client an address as the web view does; true if it is not loaded. */
	static boolean navigate(FacebookDialog dialog, String url)
	{
		WebView view = dialog.webView;
		// Calls the web client directly, because no page loads under Robolectric; a true return
		// means the client took the address over instead of loading it.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** Waits for a new login dialog and hands its web client the redirect; returns the dialog. */
	FacebookDialog redirect(Dialog previous, String url) throws InterruptedException
	{
		FacebookDialog dialog = loginDialog(previous);
		navigate(dialog, url);
		// Two frames let the game act on the redirect, after which the dialog must be closed.
		game.frames(2);
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/** Waits until the login has gone through and the menu shows its buttons. */
	void untilLoggedIn() throws InterruptedException
	{
		until("logged in", () -> Analytics.instance.isLoggedIn() && game.page() != null && GameHarness.find(game.page(), "Share") != null);
	}

	/** Waits for the "Connection Failed" message and taps it away. */
	void connectionFailed() throws InterruptedException
	{
		until("Connection Failed", () -> game.page() != null && GameHarness.find(game.page(), "Connection Failed") != null);
		game.tap(widget("Connection Failed"));
	}
}
