/*
 * Runs CheckShowcaseVersionWorker twice against showcase data that YoServerStub reads from a
 * temporary directory named by the "yo.server.data" system property. The first run stores a
 * two-group showcase and leaves no notification pending. The stored check time is then pushed two
 * days back and a third group is served. The second run must store a new version whose added group
 * is marked new, and the pending flag in SettingsPrefs must become true. The @After step stops the
 * stub and clears the property.
 */
package yo.host.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.SettingsPrefs;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The showcase worker, made and started as WorkManager does, against two versions of the landscape
 * server replacement's showcase: the first is stored with nothing new; a day later the second, with
 * a new group, is stored and the new-landscapes check it starts leaves the notification pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class CheckNewLandscapesWorkerTest {
	/**
	 * SettingsPrefs key read after each run.
	 */
	private static final String PENDING = "new_landscapes_notification_pending";

	@After
	public void stopServer() {
		YoServerStub.stop();
		System.clearProperty("yo.server.data");
	}

	/** As WorkManager makes and starts a worker: its worker factory, parameters, startWork on the main thread. */
	private static ListenableWorker.Result runWorker() throws Exception {
		WorkManagerImpl workManager = WorkManagerImpl.getInstance();
		// Tags ["showcase"], run attempt 0, and the executors and worker factory of WorkManager's
		// own configuration.
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("showcase"), new WorkerParameters.RuntimeExtras(), 0,
				workManager.getConfiguration().getExecutor(), workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory());
		// The worker is created by class name through the configured factory, falling back to the
		// default creation.
		ListenableWorker worker = workManager.getConfiguration().getWorkerFactory().createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(), CheckShowcaseVersionWorker.class.getName(), params);
		// startWork is called directly. The future is awaited until done, so the get() below does
		// not block.
		ListenableFuture<ListenableWorker.Result> result = worker.startWork();
		LocationOrganizerTest.waitFor(result::isDone);
		return result.get();
	}

	private static void serveShowcase(File data, String... groups) throws Exception {
		// Groups are written one per line, joined with "\n".
		File file = new File(data, "showcase.txt");
		Files.write(file.toPath(), String.join("\n", groups).getBytes(StandardCharsets.UTF_8));
		file.setLastModified(System.currentTimeMillis());
		// The stub is restarted after every write, and its new URL is handed to YoServer.
		YoServerStub.stop();
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@Test
	public void aNewShowcaseVersionWithANewGroupLeavesTheNotificationPending() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().isHostModelLoaded());
		File data = Files.createTempDirectory("showcase").toFile();
		// places.txt is copied so the new data directory still holds it next to showcase.txt.
		Files.copy(new File("stubs/yo/server/places.txt").toPath(), new File(data, "places.txt").toPath());
		// Must be set before serveShowcase first starts the stub.
		System.setProperty("yo.server.data", data.getPath());

		serveShowcase(data, "1|Peaks|0|101:Alpine Meadow:1", "2|Coasts|0|201:Lighthouse Cape:1");
		// Two groups are expected after the first run.
		assertEquals(ListenableWorker.Result.success(), runWorker());
		ShowcaseWithGroups first = YoRepository.geti().getShowcaseRepository().getShowcase();
		assertEquals(2, first.groups.size());
		String firstVersion = first.showcase.versionTimestamp;
		// The new-landscapes check it started has ended, so the next version's check is not dropped.
		LocationOrganizerTest.waitFor(() -> WorkManagerImpl.getInstance().getWorkInfosForUniqueWork("show_whats_new").get().get(0).getState().isFinished());
		// The first showcase leaves nothing pending.
		assertFalse(SettingsPrefs.getBoolean(PENDING, false));

		// A day later the server holds a new version with a new group.
		Thread.sleep(1100);
		// Subtracts 2 * 24 * 3600 * 1000 = 172800000 ms from the check timestamp of the object
		// read after the first run. The sleep above puts the rewritten file's modification time
		// more than a second after the first.
		first.showcase.versionCheckTimestamp -= 2 * 24 * 3600 * 1000L;
		serveShowcase(data, "1|Peaks|0|101:Alpine Meadow:1", "2|Coasts|0|201:Lighthouse Cape:1", "7|Deserts|0|701:Dune Sea:1");
		assertEquals(ListenableWorker.Result.success(), runWorker());
		ShowcaseWithGroups second = YoRepository.geti().getShowcaseRepository().getShowcase();
		// The second run must store a different version timestamp.
		assertNotEquals(firstVersion, second.showcase.versionTimestamp);
		assertEquals(3, second.groups.size());
		// Index 2 is the group added last, the only one absent from the first version.
		assertTrue(second.groups.get(2).localInfo.isNew);
		// Polled rather than asserted at once, because the check the worker starts may end after
		// the worker reports success.
		LocationOrganizerTest.waitFor(() -> SettingsPrefs.getBoolean(PENDING, false));
	}
}
