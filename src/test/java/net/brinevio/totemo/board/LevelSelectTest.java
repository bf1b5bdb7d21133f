/*
 * Clears the first level through Play and checks how LevelSelect shows the result. It then shows
 * that an activity pause writes save record 0 and that the start's own read restores the board's
 * progress from it. Reading happens inside a queued task, and the test waits on a flag that the
 * task sets. The checkForest helper runs twice, once before and once after the reload, so both
 * views of the first group must agree.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class LevelSelectTest
{
	/**
	 * Clearing level 1 shows LevelSelect on Forest, "Completed 50%", level 1 in its completed icon
	 * and level 2 playable under the turning overlay; River opens. Pausing the activity writes
	 * record 0 (PlatformCanvasThread's pause runs pauseGl, Game.onUpdate, TotemoGame.saveState).
	 * A relaunch cannot run in one JVM: the board's progress is dropped with resetProgress, as a
	 * fresh process holds none, and the start's own read, TotemoGame.isRunning, brings it back
	 * from record 0, so START opens LevelSelect as before and level 2 starts.
	 */
	@Test
	public void clearedLevelOpensTheNextAndSurvivesAPause()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		Play.clearFirstLevel(game);
		LevelSelect select = (LevelSelect)game.screen();
		checkForest(game, select);
		// The second group still shows 0% but is open: its button is enabled while drawn locked,
		// unlike the disabled button of a locked group.
		game.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Completed 0%", GameHarness.field(select, "status"));
		LevelButton river = (LevelButton)GameHarness.byId(game.page(), 4);
		assertTrue(river.isEnabled() && (Boolean)GameHarness.field(river, "locked"));
		game.key(android.view.KeyEvent.KEYCODE_DPAD_LEFT);

		// Deleting the file first means its existence after pause can only come from the pause
		// itself.
		File record = game.activity.getFileStreamPath("0");
		assertTrue(record.delete());
		game.controller.pause();
		assertTrue(record.exists());
		game.controller.resume();
		// After resume the surface is created again, so frames can run before the reload task is
		// queued.
		game.surface();
		AtomicBoolean read = new AtomicBoolean();
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				// Progress is dropped before the read, so the mask checked below can only have
				// come from record 0.
				Play.board().resetProgress();
				TotemoGame.instance.isRunning();
				read.set(true);
			}
		});
		Play.waitFor(game, read::get);
		// Group 0's mask is 1 after clearing only the first level.
		assertEquals(1, Play.board().groupMasks[0]);

		// Button id 1 leads from LevelSelect back to the main menu.
		game.tap(GameHarness.byId(game.page(), 1));
		Play.waitFor(game, () -> game.screen() instanceof MenuScreen2);
		game.tap(GameHarness.find(game.page(), "START"));
		Play.waitFor(game, () -> game.screen() == select);
		checkForest(game, select);
		// Id 5 is the second level's button; it must start play with a target sum of 3.
		game.tap(GameHarness.byId(game.page(), 5));
		Play.waitFor(game, () -> game.screen() == Play.board() && Play.state() == 1);
		assertEquals(3, GameHarness.field(Play.board(), "targetSum"));
		game.close();
	}

	/**
	 * Shared by both passes: group 0 selected, 50% done, first button in image 10 and unlocked,
	 * second enabled yet drawn locked.
	 */
	private static void checkForest(GameHarness game, LevelSelect select)
	{
		assertEquals(0, select.selected);
		assertEquals("Completed 50%", GameHarness.field(select, "status"));
		LevelButton first = (LevelButton)GameHarness.byId(game.page(), 4);
		LevelButton second = (LevelButton)GameHarness.byId(game.page(), 5);
		assertSame(AssetLoader.getImage(10), GameHarness.field(first, "icon"));
		assertFalse((Boolean)GameHarness.field(first, "locked"));
		assertTrue(second.isEnabled() && (Boolean)GameHarness.field(second, "locked"));
	}
}
