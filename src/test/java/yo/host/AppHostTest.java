/*
 * Checks two things the host provides: deferred work and licensing. runWhenReady and post queue
 * work before the host model loads. The first test confirms that nothing runs until the main
 * looper lets loading finish, and that both then run in the order given. The licence test compares
 * LicenseManager and TrialManager state before and after BillingClient records a purchase,
 * counting onChange events. The @After method clears recorded purchases so later tests start in
 * the free edition.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.startup.TrialManager;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * What the host rests on: work queued before the host is ready runs once it is, in order; the app
 * is the free edition (a trial aside) until billing reports a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class AppHostTest {

	@After
	public void clearPurchases() {
		BillingClient.clearPurchasesForTest();
	}

	@Test
	public void queuedWorkWaitsForTheHostAndThenRunsInOrder() throws Exception {
		AppHost host = AppHost.getInstance();
		List<String> ran = new ArrayList<>();
		host.runWhenReady(() -> ran.add("first"));
		host.post(() -> ran.add("second"));
		// The host finishes loading on the main looper, which hasn't run yet.
		assertFalse(host.isHostModelLoaded());
		assertTrue(ran.isEmpty());
		// waitFor lets the loader run; two entries mean both queued tasks have run.
		LocationOrganizerTest.waitFor(() -> ran.size() == 2);
		assertTrue("the host model loaded", host.isHostModelLoaded());
		assertEquals("first", ran.get(0));
		assertEquals("second", ran.get(1));

		// Once ready, work given on the main thread runs at once.
		host.runWhenReady(() -> ran.add("now"));
		// There is no wait here: the entry must be present right after the call, because the host
		// is already loaded.
		assertEquals("now", ran.get(2));
	}

	@Test
	public void freeEditionStaysLockedUntilBillingReportsAPurchase() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(host::isHostModelLoaded);
		LicenseManager licenses = host.getModel().getLicenseManager();
		TrialManager trial = host.getModel().getTrialManager();
		assertTrue(licenses.isFree());
		// The free edition's days limit is FREE_FORECAST_DAYS; after a purchase the limit reads
		// -1.
		assertEquals(LicenseManager.FREE_FORECAST_DAYS, licenses.getDaysLimit());
		assertFalse(trial.isUnlocked());
		assertFalse(trial.isTrialActive());
		// A started trial runs, but the licence stays locked.
		trial.startTrial();
		assertTrue(trial.isTrialActive());
		assertFalse(trial.isUnlocked());

		List<Event> changes = new ArrayList<>();
		EventListener listener = changes::add;
		licenses.onChange.add(listener);
		licenses.refresh();
		// A refresh with nothing bought must fire no change event; the purchase below must fire
		// exactly one.
		assertTrue("no purchase, no change", changes.isEmpty());

		BillingClient.recordPurchaseForTest(License.SKU_UNLIMITED);
		licenses.refresh();
		assertEquals(1, changes.size());
		assertFalse(licenses.isFree());
		assertEquals(-1, licenses.getDaysLimit());
		// refreshState is called so TrialManager reads the new licence before isUnlocked is
		// checked.
		trial.refreshState();
		assertTrue(trial.isUnlocked());
	}
}
