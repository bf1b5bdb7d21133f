/*
 * A plain holder with no behaviour of its own: every field is public and is written and read
 * directly by its users.
 */
package net.brinevio.totemo.board;

import mojo.Typeface2;

/**
 * What a score list shows and how: its tabs and sort choices (ids and labels, and which are
 * selected), the rows, the fonts and colours, and whether the rows show their second value.
 */
public final class LayoutConfig
{
	public int[] tabIds;
	public String[] tabLabels;
	public int[] sortIds;
	public String[] sortLabels;
	public int selectedTab;
	public int selectedSort;
	public ScoreRow[] rows;
	public Typeface2 font;
	public Typeface2 boldFont;
	public int pointsColor;
	public int ownRowColor;
	public int rowColor;
	public int selectedColor;
	public int normalColor;
	public boolean showRank;
}
