/*
 * Plain settings holder filled through setters; of its four values, only the close-button flag has
 * a getter here.
 */
package mojo;

/**
 * How Platform.createWebDialog shows a WebDialog: whether it has a close button (on Android the
 * back key, which cancels the dialog), the close button's image, its style, and a value kept for
 * the caller. The Android dialog (AndroidWebDialog) uses only the close button.
 */
public final class WebDialogOptions
{
	/**
	 * False by default, so a new options object asks for no close button.
	 */
	private boolean showCloseButton;
	private int style;
	private int userData;
	private String closeImage;

	public void setShowCloseButton(boolean showCloseButton)
	{
		this.showCloseButton = showCloseButton;
	}

	public boolean getShowCloseButton()
	{
		return showCloseButton;
	}

	public void setStyle(int style)
	{
		this.style = style;
	}

	public void setUserData(int userData)
	{
		this.userData = userData;
	}

	public void setCloseImage(String closeImage)
	{
		this.closeImage = closeImage;
	}
}
