/*
 * Builds a License from the BillingService purchases at construction and again on each refresh. A
 * new licence replaces the old one, with onChange dispatched, only when sameAs finds a difference.
 * isFree combines the build edition with the licence.
 */
package yo.host;

import android.content.Context;

import app.runtime.event.Event;
import app.runtime.event.Signal;
import yo.host.startup.AppConfig;

/**
 * The licence of this install. The free edition stays free until billing reports a purchase; the
 * unlimited edition is always licensed. Free users see a forecast limited to
 * {@link #FREE_FORECAST_DAYS} days.
 */
public class LicenseManager {
	public static final int FREE_FORECAST_DAYS = 3;

	public final Signal onChange = new Signal();
	private final BillingService billingService;
	private License license;

	public LicenseManager(Context context) {
		billingService = new BillingService(context);
		license = new License(billingService.getPurchases());
	}

	public BillingService getBillingService() {
		return billingService;
	}

	public License getLicense() {
		return license;
	}

	public boolean isFree() {
		// On the UNLIMITED edition isFree is false whatever billing reports. On other editions, a
		// valid licence ends the free state.
		return AppConfig.edition != AppConfig.Edition.UNLIMITED && !license.isValid();
	}

	/**
	 * Days of forecast shown; -1 means no limit.
	 */
	public int getDaysLimit() {
		// For example, a free user gets 3 days and a licensed user gets -1.
		return isFree() ? FREE_FORECAST_DAYS : -1;
	}

	/**
	 * Asks billing again; listeners hear of a change only.
	 */
	public void refresh() {
		License next = new License(billingService.getPurchases());
		if (next.sameAs(license)) return;
		license = next;
		onChange.dispatch((Event) null);
	}
}
