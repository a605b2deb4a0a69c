// Stand-in for the wearable data layer (com.google.android.gms.wearable, not served): a data item to be put, with its path and map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
	final Uri uri;
	final DataMap dataMap;
	boolean urgent;

	PutDataRequest(Uri uri, DataMap dataMap) {
		this.uri = uri;
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}

	public PutDataRequest setUrgent() {
		// Only recorded here, while the Wearable API syncs urgent items sooner.
		urgent = true;
		return this;
	}

	public boolean isUrgent() {
		return urgent;
	}
}
