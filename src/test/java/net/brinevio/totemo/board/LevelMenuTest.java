/*
 * Drives the campaign's last level from start to finish. A hand-built save record is fed to
 * BoardScreen.restore on the game's task queue, the level is picked on LevelSelect, and it is
 * played by tapping cell centres. The closing message must lead to LevelMenu, whose YEP! button
 * starts a view intent and returns to LevelSelect. The helpers read the current screen's private
 * state field by reflection and run frames until a condition holds or 30 seconds pass.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.function.BooleanSupplier;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class LevelMenuTest
{
	/**
	 * With every level but the first cleared (a saved record read back through BoardScreen.restore),
	 * clearing the first level completes the campaign: after tip 154 LevelMenu shows, and YEP!
	 * opens its link and closes to the level select.
	 */
	@Test
	public void completingTheCampaignShowsTheRatePrompt()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		final BoardScreen board = BoardScreen.instance;
		// The restore is queued with the game's own tasks instead of being called from the test
		// thread. The three frames after it give the task its turn before START is tapped.
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				SaveBuffer save = new SaveBuffer(128);
				save.writeBoolean(true);
				save.writeByte(0);
				save.writeInt(0);
				save.writeInt(0);
				save.writeByte(8);
				save.writeByte(6);
				// Exactly 48 bytes, 8 × 6, matching the two bytes written just above.
				for (int i = 0; i < 48; i++)
					save.writeByte(0);
				// Forest: its second level cleared; River: both cleared.
				save.writeByte(2);
				save.writeInt(2);
				save.writeInt(5);
				save.writeInt(3);
				save.writeInt(-1);
				// Rewinding is required: without it restore would start reading at the end of what
				// was just written.
				save.rewind();
				board.restore(save);
			}
		});
		game.frames(3);

		game.tap(GameHarness.find(game.page(), "START"));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof LevelSelect);
		game.tap(GameHarness.byId(game.page(), 4));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof BoardScreen);
		// The level's intro lines go with a tap; cells are 94 px from (364, 78).
		waitFor(game, () -> state(game) == 1 || (Integer)GameHarness.field(board, "messageState") != 0);
		// Each tap on the lower middle of the screen moves the intro lines on until the board
		// reaches state 1, where cells take taps.
		while (state(game) != 1)
		{
			game.tap(640, 700);
			game.frames(5);
		}
		// Centre of cell (5, 3): x = 364 + 47 + 5 × 94 = 881, y = 78 + 47 + 3 × 94 = 407.
		game.tap(364 + 47 + 5 * 94, 78 + 47 + 3 * 94);
		waitFor(game, () -> state(game) == 1);
		// Cells (2, 2) and (3, 2) in turn: x 599 and 693, both at y 313.
		game.tap(364 + 47 + 2 * 94, 78 + 47 + 2 * 94);
		game.tap(364 + 47 + 3 * 94, 78 + 47 + 2 * 94);
		waitFor(game, () -> state(game) == 5 && (Integer)GameHarness.field(board, "messageState") != 0);
		String[] lines = (String[])GameHarness.field(board, "messageLines");
		assertEquals("Every totem is free!", lines[0]);
		game.tap(1200, 660);
		waitFor(game, () -> game.screen() instanceof LevelMenu);

		game.tap(GameHarness.find(game.page(), "YEP!"));
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://game.example/rate", intent.getDataString());
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof LevelSelect);
		game.close();
	}

	private static int state(GameHarness game)
	{
		return (Integer)GameHarness.field(game.screen(), "state");
	}

	/** Runs frames until the condition holds. */
	private static void waitFor(GameHarness game, BooleanSupplier condition)
	{
		// The loop is bounded by wall-clock time, not by a frame count. The condition is checked
		// once more afterwards, so a timeout fails with the harness's description of the screen.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			game.frames(2);
		assertTrue(game.describe(), condition.getAsBoolean());
	}
}
