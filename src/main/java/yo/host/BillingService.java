/*
 * Wraps one BillingClient built from the context. isAvailable asks whether the client is ready,
 * and getPurchases returns the client's list of purchased product ids.
 */
package yo.host;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

import java.util.List;

/**
 * The store's billing: which products the user bought.
 */
public class BillingService {
	private final BillingClient client;

	BillingService(Context context) {
		client = new BillingClient(context);
	}

	public boolean isAvailable() {
		return client.isReady();
	}

	List<String> getPurchases() {
		return client.queryPurchases();
	}
}
