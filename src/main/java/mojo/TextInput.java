/*
 * Hands text from the UI thread to the game thread. show builds the dialog on the UI thread; OK
 * stores the edited text and queues this component; run then fires the event on the game thread
 * when the queue reaches it.
 */
package mojo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * A text request (Platform.openTextInput): an Android dialog with an EditText. OK hands the text
 * back to the game thread through Platform.queueTask, where the listeners get event 0 with it as
 * param (getText returns it too); Cancel reports nothing.
 */
public final class TextInput extends Component
{
	private final String title;
	private final String message;
	private final int maxLength;
	/**
	 * volatile because the UI thread writes it on OK and the game thread reads it in run and
	 * getText.
	 */
	private volatile String text;

	TextInput(String title, String message, String text, int maxLength)
	{
		this.title = title;
		this.message = message;
		this.text = text;
		this.maxLength = maxLength;
	}

	/**
	 * The entered text, or until OK the text the request opened with.
	 */
	public final String getText()
	{
		return text;
	}

	/**
	 * Builds and shows the dialog; runs on the activity's UI thread.
	 */
	final void show(Activity activity)
	{
		final EditText edit = new EditText(activity);
		edit.setSingleLine(true);
		if (text != null)
		{
			edit.setText(text);
			// Places the cursor after the existing text.
			edit.setSelection(edit.getText().length());
		}
		// A maxLength of 0 or less sets no limit.
		if (maxLength > 0)
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);
		builder.setView(edit);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface d, int which)
			{
				text = edit.getText().toString();
				// The text is stored before queueing, so run sees it on the game thread.
				Platform.queueTask(TextInput.this);
			}
		});
		// A null listener just dismisses the dialog, so Cancel leaves the text and the listeners
		// untouched.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Game thread: reports the entered text.
	 */
	@Override
	public final void run()
	{
		fireEvent(0, text);
	}
}
