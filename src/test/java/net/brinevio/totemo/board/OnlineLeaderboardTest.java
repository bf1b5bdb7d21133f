/*
 * Exercises the online leaderboard and profile screens against a local GameServer. The static
 * helpers are reused by the news tests. The game is launched with no network so the menu sends
 * nothing. The server is then started with the pack's "secret" entry and the "server" entry is
 * pointed at it. Finally the network saved at launch is put back. Because replies come from worker
 * threads, every check runs frames until the page shows the expected text or 60 seconds pass.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import mojo.DataReader;
import mojo.Platform;

import net.brinevio.totemo.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LEADERBOARD and its profile against the server stand-in: sign-in, score submission, the list of
 * the chosen sort, renames (a taken name refused), promo codes, and a request whose signature the
 * server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class OnlineLeaderboardTest
{
	@Test
	public void leaderboardSubmitsListsAndProfileRenames() throws Exception
	{
		GameHarness game = launchOffline();
		GameServer server = connect(game);
		// The rival's score is dated two days back so that the Today list leaves it out while All
		// Time keeps it.
		server.addScore(server.addUser("other", "Rival", "Oslo"), 0, 9000, System.currentTimeMillis() - 2 * SocialSession.DAY);
		// A survival game over keeps its score for the next submission.
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				// Queued so it runs inside the game's update; the two frames that follow let it
				// run before LEADERBOARD is tapped.
				Analytics.submitScore(0, 4321);
			}
		});
		game.frames(2);

		openLeaderboard(game);
		waitFor(game, () -> GameHarness.find(game.page(), "4321") != null);
		// One sign-in, one submission of the held 4321, then one list fetch, in that order and
		// nothing else.
		assertEquals("[/signin, /score, /scores]", server.requests.toString());
		assertNotNull(GameHarness.find(game.page(), "9000"));
		// The player's own row is drawn in green, 0xFF00FF00, and other rows in white.
		assertEquals(0xFF00FF00, GameHarness.field(GameHarness.find(game.page(), "Player2"), "color"));
		assertEquals(0xFFFFFFFF, GameHarness.field(GameHarness.find(game.page(), "Rival"), "color"));
		// Today: the rival's score is two days old.
		game.tap(GameHarness.find(game.page(), "Today"));
		waitFor(game, () -> GameHarness.find(game.page(), "4321") != null && GameHarness.find(game.page(), "Rival") == null);

		game.tap(GameHarness.find(game.page(), "Profile"));
		waitFor(game, () -> GameHarness.find(game.page(), "Player2") != null);
		assertNotNull(GameHarness.find(game.page(), "Unknown"));
		// The name field opens a text dialog; type fills it and presses OK.
		type(game, GameHarness.find(game.page(), "Player2"), "Ace");
		waitFor(game, () -> GameHarness.find(game.page(), "Ace") != null);
		// Index 1 is the player: "other" was added as user 0 before the sign-in created the
		// player.
		assertEquals("Ace", server.users.get(1).name);

		// "rival" differs from the existing Rival only in case, yet the rename is refused and the
		// stored name stays Ace.
		type(game, GameHarness.find(game.page(), "Ace"), "rival");
		waitFor(game, () -> GameHarness.find(game.page(), "This username is not available") != null);
		// A tap in the middle of the screen dismisses the message and returns to the profile.
		game.tap(640, 360);
		assertNotNull(GameHarness.find(game.page(), "Ace"));
		assertEquals("Ace", server.users.get(1).name);

		// A code can be redeemed once: the first try reports its reward, and the second, with the
		// same code, is refused.
		server.promos.put("FREE5", "5 free hints");
		type(game, GameHarness.find(game.page(), "Promocode"), "FREE5");
		waitFor(game, () -> GameHarness.find(game.page(), "Promocode Accepted\n5 free hints") != null);
		game.tap(640, 360);
		type(game, GameHarness.find(game.page(), "Promocode"), "FREE5");
		waitFor(game, () -> GameHarness.find(game.page(), "Cannot Redeem Promocode") != null);
		game.tap(640, 360);

		game.tap(GameHarness.find(game.page(), "Menu"));
		// Menu returns to the leaderboard screen, where the player's row now carries the new name,
		// still in green.
		assertTrue(game.screen() instanceof ScoreSubmitScreen);
		assertEquals(0xFF00FF00, GameHarness.field(GameHarness.find(game.page(), "Ace"), "color"));

		// A request signed with another key is refused.
		ServiceTable.instance.findEntry("secret").value = "changed";
		// The signature no longer matches what the server expects, so the list request fails and
		// is counted once in refused.
		game.tap(GameHarness.find(game.page(), "All Time"));
		waitFor(game, () -> GameHarness.find(game.page(), "Connection Failed") != null);
		assertEquals(1, server.refused);
		game.close();
		server.stop();
		// Ending the game saved Analytics' state in record 4.
		assertEquals("Ace", savedUsername());
	}

	/**
	 * Launches without a network, so the menu asks the server nothing before the tests point the
	 * setting at the stand-in.
	 */
	static GameHarness launchOffline()
	{
		// The active network is saved before it is cleared, so connect can restore it later; the
		// launch runs with none.
		network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		return game;
	}

	/** The network Robolectric starts with, restored by connect. */
	private static NetworkInfo network;

	static ConnectivityManager connectivity()
	{
		return (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Starts the stand-in with the pack's key and connects to it. */
	static GameServer connect(GameHarness game) throws java.io.IOException
	{
		// The server is built with the same "secret" value the game signs with, so signatures
		// match until a test changes it.
		GameServer server = new GameServer(ServiceTable.instance.findEntry("secret").value);
		server.start();
		return connect(game, server);
	}

	/** Points the "server" setting at the stand-in and brings the network back. */
	static GameServer connect(GameHarness game, GameServer server)
	{
		// Must come before the network returns, so the first request made with a network already
		// goes to this server.
		ServiceTable.instance.findEntry("server").value = server.getBaseUrl();
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		return server;
	}

	/** Taps LEADERBOARD on the menu, accepting the Terms of Service if they come first. */
	static void openLeaderboard(GameHarness game)
	{
		game.tap(GameHarness.find(game.page(), "LEADERBOARD"));
		// The terms screen appears only while they have not been accepted yet, so the tap is
		// conditional.
		if (game.screen() instanceof TermsScreen)
			game.tap(GameHarness.find(game.page(), "YES"));
		assertTrue(game.describe(), game.screen() instanceof ScoreSubmitScreen);
	}

	/** The username Analytics saved in record 4. */
	private static String savedUsername()
	{
		byte[] file = Platform.loadFile(4);
		// 8 header bytes, the status byte, Analytics' version byte, then user id and username.
		DataReader in = new DataReader(file, 10, file.length - 10);
		// The first string read, the user id, is skipped.
		in.readString();
		return in.readString();
	}

	/** Taps a field, types text into the dialog it opens and presses OK. */
	static void type(GameHarness game, Button field, String text)
	{
		// The dialog that was latest before the tap is remembered, so an old dialog cannot pass as
		// the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		game.tap(field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog != before);
		((EditText)shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.frames(5);
	}

	/** Runs frames until the condition holds (the server answers on worker threads). */
	static void waitFor(GameHarness game, BooleanSupplier condition)
	{
		// Twice the Play deadline, allowing for network round trips on worker threads.
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			game.frames(2);
		assertTrue(game.describe(), condition.getAsBoolean());
	}
}
