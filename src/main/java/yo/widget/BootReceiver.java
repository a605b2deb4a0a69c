/*
 * Logs each broadcast, then defers its work to a BootHostLoadedTask that the app host runs once it
 * reports itself ready.
 */
package yo.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.runtime.AppLog;
import yo.host.AppHost;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug("BootReceiver.onReceive()");
		AppHost.getInstance().runWhenReady(new BootHostLoadedTask(this));
	}
}
