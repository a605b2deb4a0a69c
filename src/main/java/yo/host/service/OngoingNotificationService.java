/*
 * The static validate call makes the service's running state match the setting. Once created, the
 * service waits for the host to be ready before it starts its controller. onDestroy stops the
 * controller only if that start happened, and it nulls the controller so that a late start does
 * nothing.
 */
package yo.host.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.notify.OngoingNotificationController;
import app.runtime.AppLog;
import yo.host.AppHost;

/**
 * Foreground service that keeps the Home weather notification while the notification setting is
 * on; the notification itself is built and posted by OngoingNotificationController.
 */
public class OngoingNotificationService extends Service {
	private OngoingNotificationController controller;
	private boolean started;

	/**
	 * Starts the service when the setting is on, stops it when it is off.
	 */
	public static void validate(Context context) {
		Intent intent = new Intent(context, OngoingNotificationService.class);
		boolean enabled = AppHost.getInstance().isOngoingNotificationEnabled();
		AppLog.debug("OngoingNotificationService.validate(), enabled=" + enabled);
		if (!enabled) {
			context.stopService(intent);
		} else if (Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new OngoingNotificationController(this);
		// The notification reads the options, which the host loads after the process starts.
		AppHost.getInstance().runWhenReady(new ControllerStartRunnable(this));
	}

	final void startController() {
		// The service may have been destroyed while the host was loading.
		if (controller == null) return;
		controller.start();
		started = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the system kills the process, it recreates the service and onCreate runs
		// again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (started) controller.stop();
		controller = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
