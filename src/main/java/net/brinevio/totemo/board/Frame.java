/*
 * A group made clickable, so taps on any part of it reach its listener.
 */
package net.brinevio.totemo.board;

/**
 * A group that takes taps itself: a menu entry, a toolbar button, a list row. Its children are
 * usually not clickable, so a tap anywhere on it reaches its listener.
 */
public class Frame extends Group
{
	public Frame()
	{
		// Runs after Group's constructor has cleared the flag.
		setClickable(true);
	}
}
