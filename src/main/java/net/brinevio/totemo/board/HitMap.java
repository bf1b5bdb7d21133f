/*
 * Records id-tagged rectangles in one flat int array and reports which one contains a point.
 * `clear` only resets the count, and `hitTest` scans entries in the order they were added, so the
 * earliest added match wins.
 */
package net.brinevio.totemo.board;

public final class HitMap
{
	public HitMap(int capacity)
	{
	}

	public final void clear()
	{
		numRects = 0;
	}

	public final void addRect(int id, int x, int y, int w, int h)
	{
		rects[numRects * 5 + 1 + 0] = x;
		rects[numRects * 5 + 1 + 1] = y;
		rects[numRects * 5 + 1 + 2] = w;
		rects[numRects * 5 + 1 + 3] = h;
		rects[numRects * 5 + 0] = id;
		numRects++;
	}

	public final int hitTest(int x, int y)
	{
		for(int n = 0; n < numRects; n++)
		{
			int left = rects[n * 5 + 1 + 0];
			int top = rects[n * 5 + 1 + 1];
			int w = rects[n * 5 + 1 + 2];
			int h = rects[n * 5 + 1 + 3];
			// Left and top edges are inclusive and right and bottom edges exclusive: a rect at
			// x=10, w=5 covers x 10 through 14.
			if(x >= left && x < left + w && y >= top && y < top + h)
				return rects[n * 5 + 0];
		}

		// -1 means no rectangle contains the point.
		return -1;
	}

	/**
	 * Five ints per entry (id, then x, y, w, h), so the 40 slots hold eight entries.
	 */
	private int rects[] = new int[40];
	private int numRects;
}
