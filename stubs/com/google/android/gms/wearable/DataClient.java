// Stand-in for the wearable data layer (com.google.android.gms.wearable, not served): the data layer shared with the watch, held in memory: a put replaces the item at its path.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DataClient {
	static final Map<Uri, DataItem> items = new HashMap<>();

	public Task<DataItem> putDataItem(PutDataRequest request) {
		DataItem item = new DataItem(request.uri, request.dataMap);
		synchronized (items) {
			items.put(request.uri, item);
		}
		// Completes at once in memory, while the Wearable API syncs items to connected nodes.
		return Tasks.forResult(item);
	}

	/** The item at the uri; the task's result is null when there is none. */
	public Task<DataItem> getDataItem(Uri uri) {
		synchronized (items) {
			return Tasks.forResult(items.get(uri));
		}
	}
}
