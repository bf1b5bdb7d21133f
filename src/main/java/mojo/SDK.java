/*
 * Picks a version-specific SDK subclass by reflection from the platform API level and holds it in
 * the static instance; the base class is the fallback, reporting one pointer with id 0 at the
 * event's own coordinates. initialize must run before sdkVersion or instance is read.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class SDK {
	public static int sdkVersion;

	public static void initialize() {
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		// Checks run from the highest level down, so API level 9 lands on mojo.SDK8.
		if (sdkVersion >= 11) {
			instance = createSdk("mojo.SDK11");
		} else if (sdkVersion >= 8) {
			instance = createSdk("mojo.SDK8");
		} else if (sdkVersion >= 5) {
			instance = createSdk("mojo.SDK5");
		} else if (sdkVersion >= 4) {
			instance = createSdk("mojo.SDK4");
		} else {
			instance = new SDK();
		}
	}

	private static SDK createSdk(String className){
		SDK sdk = null;
		try {
			// Any loading or instantiation failure is swallowed and null is returned, so instance
			// can end up null.
			sdk = (SDK) Class.forName(className).newInstance();
		} catch (Exception ex){
		}
		return sdk;
	}

	public static SDK instance;

	public BitmapDrawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public BitmapFactory.Options newBitmapOptions() {
		return new BitmapFactory.Options();
	}

	public int getPointerCount(MotionEvent event) {
		return 1;
	}

	/** Return a fixed pointer id */
	public int getPointerId(MotionEvent event, int index) {
		return 0;
	}

	/** Return a fixed pointer X */
	public float getPointerX(MotionEvent event, int index) {
		return event.getX();
	}

	/** Return a fixed pointer Y */
	public float getPointerY(MotionEvent event, int index) {
		return event.getY();
	}

	public void configureView(View view) {}
}
