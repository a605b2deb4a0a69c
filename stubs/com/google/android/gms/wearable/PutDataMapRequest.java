// Stand-in for the wearable data layer (com.google.android.gms.wearable, not served): builds a PutDataRequest from a path and a DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
	private final Uri uri;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(Uri uri) {
		this.uri = uri;
	}

	public static PutDataMapRequest create(String path) {
		return new PutDataMapRequest(new Uri.Builder().scheme("wear").authority("local").path(path).build());
	}

	public Uri getUri() {
		return uri;
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	public PutDataRequest asPutDataRequest() {
		DataMap copy = new DataMap();
		copy.putAll(dataMap);
		return new PutDataRequest(uri, copy);
	}
}
