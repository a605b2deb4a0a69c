package yo.host.worker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.task.composite.Task2;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.SettingsPrefs;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The new-landscapes check (WorkManager) reads the showcase refreshed from the landscape server
 * replacement: nothing new leaves the notification flag off, a group marked new and not yet
 * notified sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class CheckNewLandscapesWorkerTest {
	private static final String PENDING = "new_landscapes_notification_pending";

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static void check() throws Exception {
		SettingsPrefs.putLong("new_landscapes_check_gmt", 0);
		CheckNewLandscapesWorker.enqueue();
		LocationOrganizerTest.waitFor(() -> SettingsPrefs.getLong("new_landscapes_check_gmt", 0) != 0);
	}

	@Test
	public void aNewGroupNotYetNotifiedSetsTheFlag() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		Task2 update = YoRepository.geti().getShowcaseRepository().requestUpdateTask();
		if (!update.isRunning()) update.start();
		LocationOrganizerTest.waitFor(update::isFinished);

		check();
		assertFalse(SettingsPrefs.getBoolean(PENDING, false));

		LocalGroupInfo group = YoRepository.geti().getShowcaseRepository().getShowcase().groups.get(2).localInfo;
		group.isNew = true;
		check();
		assertTrue(SettingsPrefs.getBoolean(PENDING, false));
	}
}
