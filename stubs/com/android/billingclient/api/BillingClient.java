// Stand-in for the Play billing client (no store can be reached here): never ready, and it
// answers that nothing was bought. Only a test's own call to recordPurchaseForTest adds a purchase.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	private static final List<String> purchases = new ArrayList<String>();

	public BillingClient(Context context) {
	}

	public boolean isReady() {
		// Always false; this stub never connects, whereas the real client becomes ready after
		// startConnection succeeds.
		return false;
	}

	/**
	 * The product ids bought by this user: none, unless a test recorded one.
	 */
	public List<String> queryPurchases() {
		synchronized (purchases) {
			return new ArrayList<String>(purchases);
		}
	}

	public static void recordPurchaseForTest(String sku) {
		synchronized (purchases) {
			purchases.add(sku);
		}
	}

	public static void clearPurchasesForTest() {
		synchronized (purchases) {
			purchases.clear();
		}
	}
}
