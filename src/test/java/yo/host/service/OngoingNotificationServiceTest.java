/*
 * Creates OngoingNotificationService with Robolectric and watches the shadow NotificationManager
 * for notification id 30. The first test points YoServer at YoServerStub and pumps the main looper
 * until the notification appears or 20 seconds pass. It then checks that the service went
 * foreground with the same id and that destroying the service removes the notification. The second
 * test destroys the service right after create and lets the host finish loading. It then expects
 * no notification, so work deferred until the host is ready must not post once the service has
 * stopped.
 */
package yo.host.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import yo.host.AppHost;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The foreground service posts the Home weather notification and removes it when it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationServiceTest {
	@Test
	public void notificationIsPostedAndRemoved() throws Exception {
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<OngoingNotificationService> service = Robolectric.buildService(OngoingNotificationService.class).create();
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(manager).getNotification(30) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertNotNull(shadowOf(manager).getNotification(30));
		// The foreground notification id and the posted notification id must match; both are 30.
		assertEquals(30, shadowOf(service.get()).getLastForegroundNotificationId());

		service.destroy();
		// destroy alone must cancel the notification, since no looper run follows it.
		assertNull(shadowOf(manager).getNotification(30));
	}

	/**
	 * A service stopped while the host is still loading posts nothing once the host is ready.
	 */
	@Test
	public void serviceStoppedBeforeHostReadyPostsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created and destroyed in one chain, so the service is gone before the host has loaded.
		Robolectric.buildService(OngoingNotificationService.class).create().destroy();
		long end = System.currentTimeMillis() + 20000;
		// The same polling as in the first test, but it ends when the host model loads instead of
		// when a notification appears.
		while (!AppHost.getInstance().isHostModelLoaded() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(AppHost.getInstance().isHostModelLoaded());
		assertNull(shadowOf(manager).getNotification(30));
	}
}
