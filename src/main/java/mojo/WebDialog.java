/*
 * Abstract web-view component: subclasses implement loading by address or by HTML text, stopping
 * and closing, and report what happens to listeners under the four event ids below.
 */
package mojo;

/**
 * A dialog that shows web pages (Platform.createWebDialog makes one). Its listeners get, on the
 * platform's UI thread, EVENT_ERROR with the error text when a page fails, EVENT_CONTENT with
 * text to show through loadContent, EVENT_NAVIGATE with a NavigationEvent before each page opens,
 * and EVENT_CANCEL when the user closes it. After close no event is reported.
 */
public abstract class WebDialog extends Component
{
	/**
	 * The event ids listeners receive, one for each kind of outcome.
	 */
	public static final int EVENT_ERROR = 3;
	public static final int EVENT_CONTENT = 4;
	public static final int EVENT_NAVIGATE = 5;
	public static final int EVENT_CANCEL = 6;

	/**
	 * Shows the dialog with the page at url, or opens url in it when it is shown.
	 */
	public abstract void loadUrl(String url);

	/**
	 * Shows the given HTML text in the dialog.
	 */
	public abstract void loadContent(String html);

	public abstract void stopLoading();

	/**
	 * Hides the dialog for good.
	 */
	public abstract void close();
}
