package net.brinevio.totemo.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import mojo.CharSet;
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
		assertEquals(1, GameHarness.field(board, "gameMode"));

		// Tier 0 (target 3): five generated pieces of three 1s, each where its record says.
		PieceGenerator generator = (PieceGenerator)GameHarness.field(board, "boardSolver");
		int[] cells = (int[])GameHarness.field(board, "cells");
		int[] grid = new int[48];
		generator.copyGrid(grid);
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

		clearBoard(game, board);
		// The bonus is the allotment's frames not used (timeLeft when cleared less the 20-frame
		// margin), 50 points a second; the time left plus the next allotment (1820) starts level 2.
		waitFor(game, () -> level(board) == 1);
		int carried = (Integer)GameHarness.field(board, "savedTime") - 1820;
		assertTrue(carried > 1000 && carried < 1820);
		assertEquals((carried - 20) * 50 / 30, GameHarness.field(board, "score"));
		assertFalse(java.util.Arrays.equals(grid, copy(generator)));
		// The HUD counts down as m:ss: on the game's thread, it shows the second the last update
		// began with.
		waitFor(game, () -> state(board) == 1);
		game.frames(10);
		onGame(game, () ->
		{
			int t = (Integer)GameHarness.field(board, "timeLeft") + 1;
			assertEquals(String.format("%d:%02d", t / 30 / 60, t / 30 % 60), hud(board));
		});

		clearBoard(game, board);
		waitFor(game, () -> level(board) == 2 && state(board) == 1);
		// Level 3 starts as if with 3:53 on the clock: what is left of it plus 45 s is capped at 4:00.
		onGame(game, () ->
		{
			setField(board, "timeLeft", 7000);
			setField(board, "savedTime", 7000);
		});
		clearBoard(game, board);
		waitFor(game, () -> level(board) == 3);
		assertEquals(7200, GameHarness.field(board, "savedTime"));
		assertEquals(4, GameHarness.field(board, "targetSum"));
		assertEquals("4:00", hud(board));

		// Quit to the menu, play a campaign board (another background), then resume the run.
		game.tap(100, 360);
		game.tap(GameHarness.find((Button)GameHarness.field(board, "activeMenu"), "QUIT"));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof MenuScreen2);
		game.tap(GameHarness.find(game.page(), "START"));
		game.frames(20);
		assertSame(game.describe(), BoardScreen.instance, game.screen());
		game.back();
		game.tap(GameHarness.find((Button)GameHarness.field(BoardScreen.instance, "activeMenu"), "QUIT"));
		game.frames(5);
		game.tap(GameHarness.find(game.page(), "SURVIVAL"));
		game.frames(10);
		assertSame(game.describe(), board, game.screen());
		assertEquals(3, level(board));
		game.tap(GameHarness.find((Button)GameHarness.field(board, "activeMenu"), "RESUME"));

		// Time out: the clock is set to its last frame.
		int score = (Integer)GameHarness.field(board, "score");
		waitFor(game, () -> state(board) == 1);
		onGame(game, () -> setField(board, "timeLeft", 1));
		waitFor(game, () -> state(board) == 8 && (Integer)GameHarness.field(board, "messageState") == 2);
		assertEquals("Time is up! Level 3, score " + score + ".", ((String[])GameHarness.field(board, "messageLines"))[0]);
		game.tap(640, 360);
		waitFor(game, () -> game.screen() instanceof MenuScreen2);
		assertTrue(Analytics.hasScore(0));
		assertEquals(score, ((int[])GameHarness.field(Analytics.instance, "scores"))[0]);
		assertFalse(board.hasProgress);
		game.close();
	}

	/** Drags along each generated piece, the last placed first, as a player clears the board. */
	private static void clearBoard(GameHarness game, BoardScreen board)
	{
		PieceGenerator generator = (PieceGenerator)GameHarness.field(board, "boardSolver");
		int[] p = (int[])GameHarness.field(generator, "placements");
		for (int i = (Integer)GameHarness.field(generator, "placedCount") - 1; i >= 0; i--)
		{
			while (state(board) != 1)
			{
				if ((Integer)GameHarness.field(board, "messageState") == 2)
					game.tap(640, 700);
				game.frames(2);
			}
			int x = 364 + 47 + p[i * 4] * 94, y = 78 + 47 + p[i * 4 + 1] * 94;
			game.drag(x, y, x + (p[i * 4 + 2] - 1) * 94, y + (p[i * 4 + 3] - 1) * 94);
		}
	}

	private static int[] copy(PieceGenerator generator)
	{
		int[] grid = new int[48];
		generator.copyGrid(grid);
		return grid;
	}

	private static String hud(BoardScreen board)
	{
		CharSet text = (CharSet)GameHarness.field(board, "textBuilder");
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

	private static void setField(Object target, String name, int value)
	{
		try
		{
			java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs the check on the game's thread at the start of a frame, and waits for it. */
	private static void onGame(GameHarness game, Runnable check)
	{
		final AssertionError[] failure = new AssertionError[1];
		final boolean[] done = new boolean[1];
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				try
				{
					check.run();
				}
				catch (AssertionError e)
				{
					failure[0] = e;
				}
				done[0] = true;
			}
		});
		while (!done[0])
			game.frames(1);
		if (failure[0] != null)
			throw failure[0];
	}

	/** Runs frames until the condition holds. */
	private static void waitFor(GameHarness game, BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			game.frames(2);
		assertTrue(game.describe(), condition.getAsBoolean());
	}
}
