/*
 * Runs the game under Robolectric with no active network, taps from the menu to the Terms screen
 * twice through GameHarness, and checks which screen is showing and whether flag 8 is set after
 * each answer.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class TermsTest
{
	/**
	 * While flag 8 is set the Terms of Service come before an online screen: NO closes and keeps
	 * the flag, YES clears it and goes on to the screen with the menu as its previous.
	 */
	@Test
	public void termsComeBeforeTheFirstOnlineScreen()
	{
		// No network, so the online screens ask nothing of a server.
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		assertTrue(TotemoGame.hasFlag(8));

		game.tap(GameHarness.find(game.page(), "LEADERBOARD"));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof TermsScreen);
		// The title is read as child 0 of the page's first child Group; a change in the Terms page
		// layout makes these casts throw instead of failing the assertion.
		assertEquals("Terms of Service", ((Text)((Group)game.page().getChild(0)).getChild(0)).getText());
		game.tap(GameHarness.find(game.page(), "NO"));
		game.frames(5);
		assertTrue(game.screen() instanceof MenuScreen2);
		assertTrue(TotemoGame.hasFlag(8));

		// Because NO left flag 8 set, reaching an online screen through the control with id 7 must
		// show the Terms again.
		game.tap(GameHarness.byId(game.page(), 7));
		game.frames(5);
		assertTrue(game.screen() instanceof TermsScreen);
		game.tap(GameHarness.find(game.page(), "YES"));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof FacebookMenuScreen);
		// The menu, not the Terms screen, becomes the online screen's previous, so the Terms do
		// not stay in that chain.
		assertSame(MenuScreen2.instance, game.screen().previous);
		assertFalse(TotemoGame.hasFlag(8));
		game.close();
	}
}
