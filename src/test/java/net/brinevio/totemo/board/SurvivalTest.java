/*
 * Plays one survival run from the menu to its time-out. It checks the first generated board, the
 * time bonus and carried time, the 4:00 cap, resuming the run after a campaign board, and the
 * final message and kept score. The helpers read and set board fields by reflection and act on the
 * game's thread through Platform.queueTask. Every wait is bounded at 3000 ticks, so a stuck
 * condition fails with the game's description instead of hanging.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import mojo.CharSet;
import mojo.Game;
import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SurvivalTest
{
	/**
	 * SURVIVAL plays generated boards against the clock: each cleared board adds its time bonus
	 * and moves on with the time left carried over (at most 4:00); a run left for a campaign board
	 * resumes from SURVIVAL; when the time runs out tip 170 shows, the menu returns and the score
	 * is kept. To reach the cap and the time-out without minutes of frames, the test sets the
	 * board's clock (timeLeft, and savedTime as at a level start) by reflection on the game's thread.
	 */
	@Test
	public void survivalRun()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		game.tap(GameHarness.find(game.page(), "SURVIVAL"));
		game.frames(5);
		BoardScreen board = BoardScreen.sharedInstance;
		assertSame(game.describe(), board, game.screen());
		// gameMode 1 is the mode the SURVIVAL button leaves on the shared board.
		assertEquals(1, GameHarness.field(board, "gameMode"));

		// Tier 0 (target 3): five generated pieces of three 1s, each where its record says.
		PieceGenerator generator = (PieceGenerator)GameHarness.field(board, "pieceGenerator");
		int[] cells = (int[])GameHarness.field(board, "cells");
		// The generator's grid and the low 8 bits of the board's cells must agree in all 48 cells,
		// and filled sums the values: five pieces of three 1s give 15.
		int[] grid = copy(generator);
		int filled = 0;
		for (int i = 0; i < 48; i++)
		{
			assertEquals(game.describe(), grid[i], cells[i] & 255);
			filled += grid[i];
		}
		assertEquals(5, GameHarness.field(generator, "placedCount"));
		assertEquals(15, filled);
		// The tips of the first board hold the clock at 1:00.
		waitFor(game, () -> (Integer)GameHarness.field(board, "messageState") == 2);
		assertEquals("1:00", hud(board));
		// Taps at (640, 700), at most 10 times, until the state is 1, to get through the first
		// board's tips.
		for (int i = 0; i < 10 && state(board) != 1; i++)
			game.tap(640, 700);
		assertEquals(game.describe(), 1, state(board));

		// The bonus is the allotment's frames not used (timeLeft when cleared less the 20-frame
		// margin), 50 points a second; the time left plus the next allotment (1820) starts level 2,
		// whose HUD shows it as m:ss and counts down.
		Watch<Object[]> next = watch(() -> level(board) == 1 && starting(board), () -> new Object[] { hud(board), GameHarness.field(board, "savedTime"), GameHarness.field(board, "score") });
		clearBoard(game, board);
		Object[] start = next.await(game);
		// savedTime at that start is the carried time plus the 1820-frame allotment. For example,
		// a savedTime of 2900 gives carried 1080, a score of (1080 − 20) × 50 / 30 = 1766, and a
		// HUD of 2900 / 30 = 96 s, "1:36".
		int carried = (Integer)start[1] - 1820;
		int score = (Integer)start[2];
		assertTrue(score > 0);
		assertEquals((carried - 20) * 50 / 30, score);
		assertEquals(String.format("%d:%02d", (carried + 1820) / 30 / 60, (carried + 1820) / 30 % 60), start[0]);
		// The grid after clearing differs from the first one, so a new board was generated.
		assertFalse(java.util.Arrays.equals(grid, copy(generator)));
		// Waits until 90 frames (3 s) have run off the level's time. Comparing the two strings
		// works because both have the m:ss form with a one-digit minute.
		String later = watch(() -> (Integer)GameHarness.field(board, "timeLeft") < carried + 1820 - 90, () -> hud(board)).await(game);
		assertTrue(start[0] + " " + later, later.matches("\\d:\\d\\d") && later.compareTo((String)start[0]) < 0);

		// Level 3 starts as if with 3:53 on the clock: what is left of it plus 45 s is capped at 4:00.
		Watch<Object> set = watch(() -> level(board) == 2 && state(board) == 1, () ->
		{
			// 7000 frames are 233 s, or 3:53 at 30 frames a second. Setting savedTime too makes
			// the level look as if it had started with that time.
			setField(board, "timeLeft", 7000);
			return setField(board, "savedTime", 7000);
		});
		clearBoard(game, board);
		set.await(game);
		Watch<Object[]> capped = watch(() -> level(board) == 3 && starting(board), () -> new Object[] { hud(board), GameHarness.field(board, "savedTime"), GameHarness.field(board, "targetSum") });
		clearBoard(game, board);
		// 7200 frames are 240 s, the 4:00 cap, and at level index 3 targetSum rises to 4.
		assertArrayEquals(new Object[] { "4:00", 7200, 4 }, capped.await(game));

		// Quit to the menu, play a campaign board (another background), then resume the run.
		game.tap(100, 360);
		game.tap(GameHarness.find((Button)GameHarness.field(board, "activeMenu"), "QUIT"));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof MenuScreen2);
		game.tap(GameHarness.find(game.page(), "START"));
		game.frames(20);
		assertSame(game.describe(), BoardScreen.instance, game.screen());
		// Back opens the campaign board's menu, so that board is left without being played.
		game.back();
		game.tap(GameHarness.find((Button)GameHarness.field(BoardScreen.instance, "activeMenu"), "QUIT"));
		game.frames(5);
		game.tap(GameHarness.find(game.page(), "SURVIVAL"));
		game.frames(10);
		assertSame(game.describe(), board, game.screen());
		// The shared board still holds level index 3, so SURVIVAL resumes the run rather than
		// starting a new one.
		assertEquals(3, level(board));
		game.tap(GameHarness.find((Button)GameHarness.field(board, "activeMenu"), "RESUME"));

		// Time out: the clock is set to its last frame.
		int total = (Integer)GameHarness.field(board, "score");
		// With timeLeft at 1, one frame remains before the time runs out; state 8 with
		// messageState 2 is the time-out message on screen.
		watch(() -> state(board) == 1, () -> setField(board, "timeLeft", 1)).await(game);
		waitFor(game, () -> state(board) == 8 && (Integer)GameHarness.field(board, "messageState") == 2);
		// Three boards cleared matches the three clearBoard calls before the quit.
		assertEquals("Time is up! Boards cleared: 3, score " + total + ".", ((String[])GameHarness.field(board, "messageLines"))[0]);
		game.tap(640, 360);
		waitFor(game, () -> game.screen() instanceof MenuScreen2);
		assertTrue(Analytics.hasScore(0));
		assertEquals(total, ((int[])GameHarness.field(Analytics.instance, "scores"))[0]);
		// After the finished run, the board reports no progress.
		assertFalse(board.hasProgress);
		game.close();
	}

	/**
	 * Drags along each generated piece, the last placed first, from its first cell to its last.
	 * The touches go in one a frame from a queued task on the game's thread, each drag once the
	 * board is in play, as GameHarness.shake does with readings, so the clock runs for only the
	 * frames the touches take.
	 */
	private static void clearBoard(GameHarness game, BoardScreen board)
	{
		PieceGenerator generator = (PieceGenerator)GameHarness.field(board, "pieceGenerator");
		int[] p = (int[])GameHarness.field(generator, "placements");
		final List<int[]> steps = new ArrayList<>();
		for (int i = (Integer)GameHarness.field(generator, "placedCount") - 1; i >= 0; i--)
		{
			// Each placement is four ints: x, y and two sizes whose product is the piece's cell
			// count. Cell centres in view units start at (364, 78) with 94-unit cells plus 47 to
			// the middle, so x 2 and y 1 give (599, 219).
			int x = 364 + 47 + p[i * 4] * 94, y = 78 + 47 + p[i * 4 + 1] * 94;
			int n = p[i * 4 + 2] * p[i * 4 + 3];
			steps.add(new int[] { MotionEvent.ACTION_DOWN, x, y });
			for (int j = 1; j < n; j++)
				steps.add(new int[] { MotionEvent.ACTION_MOVE, p[i * 4 + 3] == 1 ? x + j * 94 : x, p[i * 4 + 3] == 1 ? y : y + j * 94 });
			// The up lands where the last move, or the down for a one-cell piece, was.
			steps.add(new int[] { MotionEvent.ACTION_UP, steps.get(steps.size() - 1)[1], steps.get(steps.size() - 1)[2] });
		}
		final AtomicInteger next = new AtomicInteger();
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				int[] step = steps.get(next.get());
				// A down waits until the board is in play, so no drag starts during the starting
				// state; moves and ups go out on the next run regardless.
				if (step[0] != MotionEvent.ACTION_DOWN || state(board) == 1)
				{
					long now = SystemClock.uptimeMillis();
					// Each step's view units are scaled to canvas size before dispatch.
					MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] * Platform.getCanvasWidth() / Game.viewWidth, step[2] * Platform.getCanvasHeight() / Game.viewHeight, 0);
					game.activity.dispatchTouchEvent(event);
					event.recycle();
					next.incrementAndGet();
				}
				// The task queues itself again until every step is sent, so at most one step goes
				// out per run.
				if (next.get() < steps.size())
					Platform.queueTask(this);
			}
		});
		// Gives up after 3000 ticks; the assert then reports how far the steps got.
		int last = Game.tickCount + 3000;
		while (next.get() < steps.size() && Game.tickCount < last)
			game.frames(1);
		assertEquals(game.describe(), steps.size(), next.get());
	}

	private static int[] copy(PieceGenerator generator)
	{
		int[] grid = new int[48];
		// copyGrid fills the 48-cell array the caller provides.
		generator.copyGrid(grid);
		return grid;
	}

	private static String hud(BoardScreen board)
	{
		CharSet text = (CharSet)GameHarness.field(board, "textBuilder");
		// Only the first length chars of the array form the HUD text.
		return new String(text.chars, 0, text.length);
	}

	private static int state(BoardScreen board)
	{
		return (Integer)GameHarness.field(board, "state");
	}

	private static int level(BoardScreen board)
	{
		return (Integer)GameHarness.field(board, "levelIndex");
	}

	private static Object setField(Object target, String name, int value)
	{
		try
		{
			java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// setInt needs an int field; the null return lets this call serve as a watch action.
			f.setInt(target, value);
			return null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The board is starting (its clock held) and its HUD shows the level's time. */
	private static boolean starting(BoardScreen board)
	{
		// lastDisplayedValue is -1 until the HUD has shown the level's time.
		return state(board) == 3 && (Integer)GameHarness.field(board, "lastDisplayedValue") != -1;
	}

	/**
	 * Runs the action on the game's thread at the start of the first frame where the condition
	 * holds (checked every frame from now on), for await to return.
	 */
	private static <T> Watch<T> watch(BooleanSupplier condition, Supplier<T> action)
	{
		Watch<T> watch = new Watch<>();
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				// On a miss the task queues itself again, so the condition is checked once per
				// frame until it holds.
				if (condition.getAsBoolean())
					watch.result.add(action.get());
				else
					Platform.queueTask(this);
			}
		});
		return watch;
	}

	private static final class Watch<T>
	{
		/**
		 * Written by the queued task and read by await, so a thread-safe list is used.
		 */
		final List<T> result = new java.util.concurrent.CopyOnWriteArrayList<>();

		T await(GameHarness game)
		{
			int last = Game.tickCount + 3000;
			while (result.isEmpty() && Game.tickCount < last)
				game.frames(1);
			// Exactly one result is expected, because the task stops queuing itself once the
			// condition holds.
			assertEquals(game.describe(), 1, result.size());
			return result.get(0);
		}
	}

	/** Runs frames until the condition holds. */
	private static void waitFor(GameHarness game, BooleanSupplier condition)
	{
		int last = Game.tickCount + 3000;
		// Checks every two frames, bounded at 3000 ticks.
		while (!condition.getAsBoolean() && Game.tickCount < last)
			game.frames(2);
		assertTrue(game.describe(), condition.getAsBoolean());
	}
}
