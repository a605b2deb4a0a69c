// Stand-in for the wearable data layer (com.google.android.gms.wearable, not served): entry point to the data client.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
	private static final DataClient dataClient = new DataClient();

	public static DataClient getDataClient(Context context) {
		return dataClient;
	}
}
