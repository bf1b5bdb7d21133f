/*
 * Plays the first two campaign levels to check the selection rules, the dead-end case and the
 * pause menu. Taps and drags go through Play helpers, which wait on the board's state and cells
 * between steps. The describe text from the restarted level 2 serves as a snapshot, and RESTART
 * later has to rebuild exactly that. tapThenTapClearing queues its own touch task, so a second tap
 * lands in the short window while a cleared pair is still fading.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import mojo.Game;
import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CampaignRulesTest
{
	/**
	 * Level 1: a tap on an empty cell or on the only selected piece drops the selection, a tap on
	 * a clearing piece selects nothing. Level 2 (target 3, row 1 2 1 over a 2, column 2 1): a drag
	 * along 1 2 1 from the right takes only 1 2; clearing the column too leaves a lone 1 and a 2
	 * out of line, so 165 shows, they fade and
	 * the level starts again. The pause menu: OPTIONS and its close, RESTART, QUIT.
	 */
	@Test
	public void selectionNoMovesAndPauseMenu()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		game.tap(GameHarness.find(game.page(), "START"));
		Play.waitFor(game, () -> game.screen() == Play.board());
		Play.play(game);
		// Select the 1 at (2,2), then tap the empty cell (0,0): the selection is dropped and the
		// piece stays on the board.
		Play.tapCell(game, 2, 2);
		Play.tapCell(game, 0, 0);
		assertEquals(game.describe(), 0, Play.sum());
		assertEquals(1, Play.cell(2, 2));
		Play.tapCell(game, 2, 2);
		// A tap at view point 1200,400, away from the pieces, also leaves nothing selected.
		game.tap(1200, 400);
		assertEquals(game.describe(), 0, Play.sum());
		assertEquals(1, Play.cell(2, 2));
		// Two taps on the same piece select it and then drop it again.
		Play.tapCell(game, 2, 2);
		Play.tapCell(game, 2, 2);
		assertEquals(game.describe(), 0, Play.sum());
		assertEquals(1, Play.cell(2, 2));
		Play.tapCell(game, 2, 2);
		tapThenTapClearing(game);
		assertEquals(game.describe(), 0, Play.sum());
		// The first tap of the helper pairs the selected (2,2) with (3,2) and clears them, and the
		// second tap, on the clearing piece, must leave nothing selected.
		assertEquals(0, (int)(Integer)GameHarness.field(Play.board(), "selectedCount"));
		// The 2 at (5,3) clears on its own and ends level 1, and a tap on its message goes on to
		// LevelSelect.
		Play.tapCell(game, 5, 3);
		Play.waitFor(game, () -> Play.line() != null);
		game.tap(640, 400);
		Play.waitFor(game, () -> game.screen() instanceof LevelSelect);

		game.tap(GameHarness.byId(game.page(), 5));
		Play.waitFor(game, () -> game.screen() == Play.board() && Play.state() == 1);
		// A drag from (3,1) to (1,1) over 1 2 1 with target 3: 1 + 2 reaches 3 at (2,1), so only
		// those two clear, and adding the last 1 would give 4.
		Play.dragCells(game, 3, 1, 1, 1);
		Play.waitFor(game, () -> Play.cell(3, 1) == 0 && Play.cell(2, 1) == 0 && Play.state() == 1);
		assertEquals(1, Play.cell(1, 1));
		Play.dragCells(game, 6, 4, 6, 5);
		Play.waitFor(game, () -> Play.line() != null);
		// State 6 is the no-moves case. The expected tip list depends on platform capability 2:
		// tip 165 with it, 163 without.
		assertEquals(6, Play.state());
		assertTrue(Play.line(), Arrays.asList(Play.tips(Platform.hasCapability(2) ? 165 : 163)).contains(Play.line()));
		game.tap(640, 400);
		Play.waitFor(game, () -> Play.state() == 1);
		// Kept as the reference board for the RESTART check further down.
		String level2 = game.describe();
		assertEquals(level2, 1, Play.cell(1, 1));
		assertEquals(2, Play.cell(2, 1));
		assertEquals(1, Play.cell(3, 1));
		assertEquals(2, Play.cell(6, 4));

		// This clear changes the board, so the RESTART check below can only pass if the level is
		// really rebuilt.
		Play.dragCells(game, 6, 4, 6, 5);
		Play.waitFor(game, () -> Play.cell(6, 4) == 0 && Play.state() == 1);
		game.back();
		// Back during play opens the pause menu, which is state 9.
		assertEquals(9, Play.state());
		Button menu = (Button)GameHarness.field(Play.board(), "activeMenu");
		assertNotNull(GameHarness.find(menu, "RESUME"));
		game.tap(GameHarness.find(menu, "OPTIONS"));
		Play.waitFor(game, () -> game.screen() instanceof OptionsScreen);
		game.back();
		Play.waitFor(game, () -> game.screen() == Play.board());
		// After OPTIONS is closed, the board comes back still paused, not resumed.
		assertEquals(9, Play.state());
		game.tap(GameHarness.find(menu, "RESTART"));
		Play.waitFor(game, () -> Play.state() == 1);
		assertEquals(level2, game.describe());
		// The pause menu opens again, and the same menu object from activeMenu is reused to find
		// QUIT.
		game.back();
		game.tap(GameHarness.find(menu, "QUIT"));
		Play.waitFor(game, () -> game.screen() instanceof LevelSelect);
		game.close();
	}

	/**
	 * Taps (3,2) to finish the pair with the selected (2,2), then taps (3,2) again in the first
	 * frame of play while it is clearing: queued tasks give one touch a frame, as the clearing
	 * lasts only a few frames.
	 */
	private static void tapThenTapClearing(GameHarness game)
	{
		// Cells are 94 units wide, so the column 3 centre sits 3 * 94 + 47 past the board's left
		// edge, and the row 2 centre is worked out the same way.
		int x = (Integer)GameHarness.field(Play.board(), "boardOffsetX") + 3 * 94 + 47;
		int y = (Integer)GameHarness.field(Play.board(), "boardOffsetY") + 2 * 94 + 47;
		AtomicInteger step = new AtomicInteger();
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				// Step 2, the second press, waits and re-queues itself once a frame until play is
				// back in state 1 and (3,2) has bit 1024 set. That bit is the clearing mark, which
				// describe prints as '~'.
				if (step.get() == 2 && !(Play.state() == 1 && (Play.cell(3, 2) & 1024) != 0))
				{
					Platform.queueTask(this);
					return;
				}
				long now = SystemClock.uptimeMillis();
				// Even steps press and odd steps release. The view point is scaled to canvas
				// pixels the same way as GameHarness.toCanvasX and toCanvasY.
				MotionEvent event = MotionEvent.obtain(now, now, step.get() % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x * Platform.getCanvasWidth() / Game.viewWidth, y * Platform.getCanvasHeight() / Game.viewHeight, 0);
				game.canvas.dispatchTouchEvent(event);
				event.recycle();
				// Each run re-queues the task until four events have been sent, which gives one
				// touch event per frame.
				if (step.incrementAndGet() < 4)
					Platform.queueTask(this);
			}
		});
		Play.waitFor(game, () -> step.get() == 4);
		game.frames(3);
	}
}
