package net.brinevio.totemo.board;

/**
 * rects stores five ints per entry: id, x, y, w, h. Forty ints hold 8 entries, so at most 8 rects
 * may be added between clears.
 */
public final class HitMap
{
	public HitMap(int i)
	{
	}

	public final void clear()
	{
		numRects = 0;
	}

	public final void addRect(int i, int j, int k, int l, int i1)
	{
		rects[numRects * 5 + 1 + 0] = j;
		rects[numRects * 5 + 1 + 1] = k;
		rects[numRects * 5 + 1 + 2] = l;
		rects[numRects * 5 + 1 + 3] = i1;
		rects[numRects * 5 + 0] = i;
		numRects++;
	}

	public final int hitTest(int i, int j)
	{
		for(int k = 0; k < numRects; k++)
		{
			int l = rects[k * 5 + 1 + 0];
			int i1 = rects[k * 5 + 1 + 1];
			int j1 = rects[k * 5 + 1 + 2];
			int k1 = rects[k * 5 + 1 + 3];
			// Edges are half-open. The first match in insertion order wins, and -1 is returned
			// when nothing matches.
			boolean flag = i >= l && i < l + j1 && j >= i1 && j < i1 + k1;
			if(flag)
				return rects[k * 5 + 0];
		}

		return -1;
	}

	private int rects[] = new int[40];
	private int numRects;
}
