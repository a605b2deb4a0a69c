/*
 * Adds the given listener to the licence manager's onChange at construction and removes it in
 * dispose. Each instance therefore keeps receiving licence changes until it is disposed.
 */
package yo.host.feature.purchase;

import app.runtime.event.EventListener;
import yo.host.AppHost;

/**
 * Follows the licence while a purchase flow is open, and lets go of it on dispose.
 */
public class PurchaseController {
	private final EventListener licenseListener;

	public PurchaseController(EventListener licenseListener) {
		this.licenseListener = licenseListener;
		AppHost.getInstance().getModel().getLicenseManager().onChange.add(licenseListener);
	}

	public void dispose() {
		AppHost.getInstance().getModel().getLicenseManager().onChange.removeListener(licenseListener);
	}
}
