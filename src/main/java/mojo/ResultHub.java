/*
 * Launches a viewing intent for a URL from the current activity, and stays registered as the
 * result listener until a result with its request code arrives.
 */
package mojo;

import android.content.Intent;
import android.net.Uri;

import net.brinevio.totemo.board.ActivityResultListener;

/**
 * Opens a URL in another activity for a result (Platform.openForResult). PlatformActivity hands
 * each activity result to listener, the hub waiting for one; the hub stops waiting when its own
 * comes back.
 */
final class ResultHub extends ActivityResultListener
{
	static ActivityResultListener listener;

	private static final int REQUEST_CODE = 1;

	ResultHub(String url)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		listener = this;
		// The launch is posted to the activity's UI thread; listener is set beforehand, so the hub
		// is registered before any result can arrive.
		ActivityTracker.current.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ActivityTracker.current.startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The identity check keeps an older hub's result from clearing a newer hub that has since
		// replaced it.
		if (requestCode == REQUEST_CODE && listener == this)
			listener = null;
	}
}
