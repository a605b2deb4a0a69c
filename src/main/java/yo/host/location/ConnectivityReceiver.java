/*
 * Broadcast receiver that ignores the intent and passes only the context to the downloader's
 * onConnectivityChanged on every broadcast.
 */
package yo.host.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the downloader when the network connection changes.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	final ForegroundLocationInfoDownloader downloader;

	ConnectivityReceiver(ForegroundLocationInfoDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		downloader.onConnectivityChanged(context);
	}
}
