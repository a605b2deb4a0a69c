/*
 * Built from a purchase list: each flag is true when its SKU string appears, and duplicate or
 * unknown entries change nothing. isPremium is the same test as isValid. sameAs compares both
 * flags, which lets LicenseManager skip unchanged refreshes.
 */
package yo.host;

import java.util.List;

/**
 * What the user owns: the full version (bought once) or a running subscription. Either makes the
 * licence valid and the paid features available.
 */
public class License {
	public static final String SKU_UNLIMITED = "unlimited";
	public static final String SKU_SUBSCRIPTION = "subscription";

	private final boolean unlimited;
	private final boolean subscription;

	License(List<String> purchases) {
		unlimited = purchases.contains(SKU_UNLIMITED);
		subscription = purchases.contains(SKU_SUBSCRIPTION);
	}

	public boolean isValid() {
		return unlimited || subscription;
	}

	public boolean isPremium() {
		return isValid();
	}

	public boolean isSubscriptionActive() {
		return subscription;
	}

	boolean sameAs(License other) {
		return other != null && unlimited == other.unlimited && subscription == other.subscription;
	}
}
