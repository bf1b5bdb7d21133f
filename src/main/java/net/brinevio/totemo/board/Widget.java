/*
 * A component carrying an integer id, which listeners and tests such as GameHarness.byId use to
 * tell widgets apart.
 */
package net.brinevio.totemo.board;

import mojo.Component;

/**
 * Base of the UI widgets: a component with an id, which tells its listener which widget sent an
 * event.
 */
public class Widget extends Component
{
	private int id;

	public final int getId()
	{
		return id;
	}

	public final void setId(int id)
	{
		this.id = id;
	}
}
