/*
 * A single callback that receives another activity's request code, result code and returned
 * Intent.
 */
package net.brinevio.totemo.board;

import android.content.Intent;

/**
 * What Platform.openForResult hands back: a page opened in another activity, told of that
 * activity's result.
 */
public abstract class ActivityResultListener {
	public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);
}
