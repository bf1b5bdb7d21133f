/*
 * Walks the error paths of the social menu in one session built by SocialSession.start. The paths
 * are a page whose query merely names the redirect, a denied login, a post the Graph server is set
 * to fail, and a token the server revokes. Each failure must end in the "Connection Failed"
 * message, and the ones that concern the login must also leave the player logged out.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The social error paths: a page that only names the redirect, a denied login, a failed post,
 * and the service refusing the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SocialFailuresTest extends SocialSession
{
	@Test
	public void deniedLoginFailedPostAndInvalidToken() throws Exception
	{
		start();
		openFacebookMenu();
		// A page that names the redirect only in its query is loaded, not taken as the redirect.
		FacebookDialog open = loginDialog(null);
		// A false return means the web client lets the page load, so the address is not taken as
		// the redirect, and the dialog is still showing two frames later.
		assertFalse(navigate(open, graph.getBaseUrl() + "/help?next=fbconnect://success"));
		game.frames(2);
		assertTrue(open.isShowing());
		// The error redirect closes the dialog; it is kept so that the next wait looks for a
		// different one.
		FacebookDialog denied = redirect(null, "fbconnect://success?error=access_denied&error_reason=user_denied");
		connectionFailed();
		assertFalse(Analytics.instance.isLoggedIn());

		// Leaving and coming back logs in again, here with a token that does not expire.
		game.tap(widget("Menu"));
		openFacebookMenu();
		// Passing the denied dialog makes the wait skip it and pick up the dialog opened by this
		// visit.
		redirect(denied, graph.login(ann, 0));
		untilLoggedIn();

		// A failed post stays on the share screen with the message.
		graph.failPosts = true;
		game.tap(widget("Share"));
		// The first tap opens the share screen and the second sends the post, which the server
		// fails.
		game.tap(widget("Share"));
		connectionFailed();
		assertTrue(game.describe(), game.screen() instanceof SharePostScreen);
		// The server's posts list stays empty, so the failed post was not recorded.
		assertEquals(0, graph.posts.size());
		game.tap(widget("Cancel"));

		// The service refuses the token: the login is forgotten and the friends fail.
		graph.revoke(ann);
		game.tap(widget("Friends"));
		connectionFailed();
		assertFalse(Analytics.instance.isLoggedIn());
		game.close();
	}
}
