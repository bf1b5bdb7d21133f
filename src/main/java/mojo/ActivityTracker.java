/*
 * Keeps one static reference to an activity: register stores it, unregister sets it back to null,
 * and callers read current directly.
 */
package mojo;

import android.app.Activity;

/**
 * Knows the activity that is running: PlatformActivity registers itself once created and
 * unregisters when destroyed.
 */
public final class ActivityTracker
{
	public static Activity current;

	public static void register(Activity activity)
	{
		current = activity;
	}

	public static void unregister()
	{
		current = null;
	}
}
