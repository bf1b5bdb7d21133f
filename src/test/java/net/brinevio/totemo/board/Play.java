/*
 * Holds static helpers that read BoardScreen.instance's private fields by reflection and turn cell
 * coordinates into screen taps. They wait by wall-clock time and skip messages until play starts.
 * The helpers compose into clearing level 1 from the menu and writing record 0 in SaveFile's
 * layout before launch. All of them assume the board screen instance is current.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import mojo.Game;

import org.robolectric.RuntimeEnvironment;

/**
 * Moves on the campaign board for the campaign and level select tests: cell centres (94 px cells
 * from the board's origin), the message line on show, waiting for a state, and a save record
 * written before launch where the start reads it.
 */
final class Play
{
	static BoardScreen board()
	{
		return BoardScreen.instance;
	}

	static int state()
	{
		return (Integer)GameHarness.field(board(), "state");
	}

	static int cell(int cx, int cy)
	{
		// Cells are stored row-major, 8 to a row: cell (5, 3) is index 29.
		return ((int[])GameHarness.field(board(), "cells"))[cx + cy * 8];
	}

	static int sum()
	{
		return (Integer)GameHarness.field(board(), "currentSum");
	}

	private static int x(int cx)
	{
		// Adds the board's offset to half a 94 px cell plus 94 per column: column 2 centres 235 px
		// from the offset.
		return (Integer)GameHarness.field(board(), "boardOffsetX") + cx * 94 + 47;
	}

	private static int y(int cy)
	{
		return (Integer)GameHarness.field(board(), "boardOffsetY") + cy * 94 + 47;
	}

	static void tapCell(GameHarness game, int cx, int cy)
	{
		game.tap(x(cx), y(cy));
	}

	static void dragCells(GameHarness game, int cx1, int cy1, int cx2, int cy2)
	{
		game.drag(x(cx1), y(cy1), x(cx2), y(cy2));
	}

	/** Taps the bottom-right Skip corner. */
	static void skip(GameHarness game)
	{
		// Forty pixels in from the bottom-right corner of the view.
		game.tap(Game.viewWidth - 40, Game.viewHeight - 40);
	}

	/** The message line on show, or null. */
	static String line()
	{
		String[] lines = (String[])GameHarness.field(board(), "messageLines");
		int index = (Integer)GameHarness.field(board(), "messageIndex");
		int shown = (Integer)GameHarness.field(board(), "messageState");
		// messageIndex counts from 1, so the line shown is at index - 1. A line counts as shown
		// only while messageState is 2 to 4 and the index is within the array.
		return shown >= 2 && shown <= 4 && index > 0 && index <= lines.length ? lines[index - 1] : null;
	}

	static String[] tips(int id)
	{
		return ((TipList)mojo.Resource.get(id)).tips;
	}

	/** Runs frames until the condition holds. */
	static void waitFor(GameHarness game, BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
			game.frames(2);
		assertTrue(game.describe(), condition.getAsBoolean());
	}

	/** Skips the messages until play starts. */
	static void play(GameHarness game)
	{
		// Skip is tapped only while a line is on show, so states between lines are left to pass on
		// their own.
		long deadline = System.currentTimeMillis() + 30000;
		while (state() != 1 && System.currentTimeMillis() < deadline)
		{
			if (line() != null)
				skip(game);
			game.frames(2);
		}
		assertTrue(game.describe(), state() == 1);
	}

	/** From the menu without progress: START, skip the tutorial, clear level 1, on to LevelSelect. */
	static void clearFirstLevel(GameHarness game)
	{
		game.tap(GameHarness.find(game.page(), "START"));
		waitFor(game, () -> game.screen() == board());
		play(game);
		// The first move drags cell (2, 2) onto (3, 2), and the board must then empty both cells
		// and return to state 1.
		dragCells(game, 2, 2, 3, 2);
		waitFor(game, () -> cell(2, 2) == 0 && cell(3, 2) == 0 && state() == 1);
		// A tap on (5, 3) then brings up a message; a tap near the middle moves past it to
		// LevelSelect.
		tapCell(game, 5, 3);
		waitFor(game, () -> line() != null);
		game.tap(640, 400);
		waitFor(game, () -> game.screen() instanceof LevelSelect);
	}

	/**
	 * Writes save record 0 as SaveFile does (magic, length, CRC-32 of the rest, status 2), before
	 * launch: payload holds music and sound volume, flags, three counters, then the board's part.
	 */
	static void writeRecord(SaveBuffer payload) throws java.io.IOException
	{
		// The record's length is 8 header bytes plus the status byte plus the payload: a 20-byte
		// payload makes 29.
		int len = 9 + payload.getPosition();
		SaveBuffer out = new SaveBuffer(len);
		// The payload goes in first, after the header space, so the checksum below can cover it.
		out.setPosition(8);
		out.writeByte(2);
		out.writeBytes(payload.getBytes(), 0, payload.getPosition());
		out.rewind();
		// The header is written over the first 8 bytes: a short, the length as a short, then the
		// checksum of bytes 8 up to len.
		out.writeShort(64206);
		out.writeShort(len);
		out.writeInt(new Checksum().compute(out.getBytes(), 8, len - 8));
		// The buffer is cut to len bytes before writing, so no unused tail reaches the file.
		java.nio.file.Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("0").toPath(), java.util.Arrays.copyOf(out.getBytes(), len));
	}
}
