/*
 * Runs PieceGenerator 200 times on an 8 by 6 board. Each run asks for 32 pieces of length 3,
 * stretched by 0, 1 or 2 gap cells in turn. The generator's private records, four ints each, are
 * checked against the bounds, the length, the direction flags it keeps per cell, and its copied
 * grid of 0s and 1s.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PieceGenerator's placement rules, on crowded boards where many pieces cannot fit. */
public class PieceGeneratorTest
{
	/**
	 * Pieces of three 1s, stretched by up to two gap cells: each recorded piece lies inside the
	 * board, a piece crosses only one of the other direction and only where one of the two has a
	 * gap (so no two 1s land on one cell: the board holds exactly three 1s a record), and a piece
	 * that finds no place leaves no record.
	 */
	@Test
	public void piecesArePlacedOnlyWhereTheyFit()
	{
		for (int run = 0; run < 200; run++)
		{
			PieceGenerator generator = new PieceGenerator();
			// run % 3 cycles through 0, 1 and 2; the assertion below allows a piece to cover at
			// most 3 + that many cells.
			generator.generate(32, 3, false, run % 3);
			int placed = (Integer)GameHarness.field(generator, "placedCount");
			int[] records = (int[])GameHarness.field(generator, "placements");
			int[] flags = (int[])GameHarness.field(generator, "grid");
			int[] covered = new int[48];
			for (int r = 0; r < placed; r++)
			{
				// Records are laid out as x, y, width, height; the width is 1 for a vertical
				// piece.
				int x = records[r * 4], y = records[r * 4 + 1], w = records[r * 4 + 2], h = records[r * 4 + 3];
				assertTrue(x + w <= 8 && y + h <= 6 && Math.min(w, h) == 1 && w * h >= 3 && w * h <= 3 + run % 3);
				// 0x100 marks horizontal cover and 0x200 vertical, so one cell may be crossed once
				// in each direction but never twice in one.
				int mark = w > 1 ? 0x100 : 0x200;
				for (int i = 0; i < w * h; i++)
				{
					// Row-major index, 8 cells to a row: a horizontal piece steps along x, and a
					// vertical one steps along y.
					int cell = x + (w > 1 ? i : 0) + (y + (w > 1 ? 0 : i)) * 8;
					assertEquals("two pieces of one direction on a cell", 0, covered[cell] & mark);
					covered[cell] |= mark;
					assertTrue((flags[cell] & mark) != 0);
				}
			}
			int[] grid = new int[48];
			generator.copyGrid(grid);
			int ones = 0;
			for (int i = 0; i < 48; i++)
			{
				// A cell holds a 1 only where some piece covers it, and the total of 1s must be
				// three for each record.
				assertTrue(grid[i] == 0 || grid[i] == 1 && covered[i] != 0);
				ones += grid[i];
			}
			assertEquals(3 * placed, ones);
			// The board is too crowded for all 32 to fit, so at least one request must have found
			// no place.
			assertTrue(placed < 32);
			// Slots after the last placed record stay zero: a piece with no place writes nothing.
			for (int i = placed * 4; i < records.length; i++)
				assertEquals(0, records[i]);
		}
	}
}
