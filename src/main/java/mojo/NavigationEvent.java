/*
 * Holds the URL and a veto flag that starts true, so a listener that does nothing lets the page
 * open.
 */
package mojo;

/**
 * A page that a WebDialog is about to open, handed to its listener with event 5. The listener
 * clears proceed to keep the dialog from opening it.
 */
public final class NavigationEvent
{
	public final String url;
	public boolean proceed = true;

	public NavigationEvent(String url)
	{
		this.url = url;
	}
}
