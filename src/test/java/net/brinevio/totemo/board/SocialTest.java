/*
 * Takes one session through every social job in order, each step relying on the one before. The
 * login supplies the token that Share, Friends and Leaderboard use, and Sign out ends it. Posts
 * are checked on the Graph server's posts list, while friends and scores are checked through
 * widget text on the current page.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The social jobs from the start: the footer icon opens the Facebook menu, which signs in to the
 * game server and logs in through the login dialog; Share posts the progress, Friends lists the
 * friends and opens their share posts, Leaderboard shows their scores, Sign out logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SocialTest extends SocialSession
{
	@Test
	public void signInShareFriendsLeaderboardSignOut() throws Exception
	{
		start();
		openFacebookMenu();
		FacebookDialog dialog = redirect(null, graph.login(ann, 86400));
		// The dialog's last loaded URL is the OAuth request the game built; it must carry the app
		// id 4242 set by useGraph and a fbconnect redirect.
		String oauth = shadowOf(dialog.webView).getLastLoadedUrl();
		assertTrue(oauth, oauth.startsWith(graph.getBaseUrl() + "/dialog/oauth?client_id=4242&redirect_uri=fbconnect"));
		untilLoggedIn();
		assertEquals("Ann", Analytics.instance.getActorName());

		// Share: the progress post (tips 121 and 125, found 0 of the total) goes to Ann's feed.
		game.tap(widget("Share"));
		assertTrue(game.describe(), game.screen() instanceof SharePostScreen);
		// The last element of entryStarts is used as the total in the "Beginner: 0 of N" line.
		int total = BoardScreen.instance.entryStarts[BoardScreen.instance.entryStarts.length - 1];
		// widget asserts that the label exists, so this line checks the progress text before the
		// post is sent.
		widget("Beginner: 0 of " + total);
		game.tap(widget("Share"));
		until("posted", () -> game.screen() instanceof FacebookMenuScreen);
		assertEquals(1, graph.posts.size());
		assertSame(ann, graph.posts.get(0).to);
		assertTrue(graph.posts.get(0).fields.get("message").endsWith("Beginner: 0 of " + total));

		// Friends: Bob and Dee play (points), Cid does not (INVITE).
		game.tap(widget("Friends"));
		// INVITE is awaited because it is present only once the friends list has loaded.
		until("friends", () -> game.page() != null && GameHarness.find(game.page(), "INVITE") != null);
		widget("Bob");
		// 500 and 900 are the two playing friends' scores from SocialSession.start; the third
		// friend has no score and shows INVITE instead.
		widget("500");
		widget("900");
		widget("Cid");
		// A row opens the matching post: 122 (Ann is ahead), 123 (behind), 124 (offline); the
		// first is shared, to Bob's feed, the others cancelled.
		String[][] rows = { { "Bob", "Ann scored more than you!", "Share" }, { "Dee", "You are ahead of Ann!", "Cancel" },
			{ "Cid", "Ann asks you to come and play!", "Cancel" } };
		// Each row names the friend to tap, a line the share screen must show and the button to
		// press; only the first row presses Share, so exactly one more post is expected.
		for (String[] row : rows)
		{
			game.tap(widget(row[0]));
			assertTrue(game.describe(), game.screen() instanceof SharePostScreen);
			widget(row[1]);
			game.tap(widget(row[2]));
			until("back to the friends", () -> game.screen() instanceof FriendsScreen);
		}
		assertEquals(2, graph.posts.size());
		// This second post went to the friend's feed, not to the player's own.
		assertSame(bob, graph.posts.get(1).to);
		game.back();

		// Leaderboard: all time Dee, Ann, Bob; today without Bob's old score.
		game.tap(widget("Leaderboard"));
		until("leaderboard", () -> game.page() != null && GameHarness.find(game.page(), "Dee") != null);
		widget("Bob");
		widget("Ann");
		game.tap(widget("Today"));
		// The wait needs the old score gone and a fresh one still present, so an empty page does
		// not satisfy it.
		until("today", () -> GameHarness.find(game.page(), "Bob") == null && GameHarness.find(game.page(), "Dee") != null);
		game.back();

		// Sign out logs out and leaves the menu.
		assertTrue(game.describe(), game.screen() instanceof FacebookMenuScreen);
		game.tap(widget("Sign out"));
		assertFalse(Analytics.instance.isLoggedIn());
		assertTrue(game.describe(), game.screen() instanceof MenuScreen2);
		game.close();
	}
}
