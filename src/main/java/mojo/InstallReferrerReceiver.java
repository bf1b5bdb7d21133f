/*
 * Forwards the referrer text of the install broadcast to Platform, which stores it.
 */
package mojo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's com.android.vending.INSTALL_REFERRER broadcast and hands its "referrer"
 * extra to Platform.saveInstallReferrer, where getInstallReferrer reads it as the campaign source.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// getStringExtra gives null when the broadcast carries no referrer, and that null is
		// passed on unchanged.
		Platform.saveInstallReferrer(context, intent.getStringExtra("referrer"));
	}
}
