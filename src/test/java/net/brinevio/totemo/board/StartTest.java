/*
 * Launches the game and checks the main menu: its screen, its playing music and its five buttons.
 * It then opens OPTIONS and goes back, running 5 frames after each step so the screen change is
 * done before the checks.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class StartTest
{
	@Test
	public void launchReachesTheMainMenuAndOptionsOpens()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		assertTrue(game.screen() instanceof MenuScreen2);
		// menuMusic's player field is cast to an Android MediaPlayer, whose isPlaying shows that
		// the music has started.
		Object music = GameHarness.field(GameHarness.field(TotemoGame.instance, "menuMusic"), "player");
		assertTrue(((android.media.MediaPlayer)music).isPlaying());
		for (String label : new String[] { "START", "SURVIVAL", "LEADERBOARD", "OPTIONS", "ABOUT" })
			assertNotNull(label, GameHarness.find(game.page(), label));
		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		game.frames(5);
		assertTrue(game.screen() instanceof OptionsScreen);
		game.back();
		game.frames(5);
		assertTrue(game.screen() instanceof MenuScreen2);
		game.close();
	}
}
