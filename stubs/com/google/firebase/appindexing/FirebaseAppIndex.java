// Stand-in for app indexing (com.google.firebase.appindexing / gms.appindexing, not served): the on-device index, keyed by url.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {
	private static final FirebaseAppIndex instance = new FirebaseAppIndex();

	private final Map<String, Indexable> index = new LinkedHashMap<>();

	public static synchronized FirebaseAppIndex getInstance() {
		return instance;
	}

	public synchronized Task<Void> update(Indexable... indexables) {
		for (Indexable indexable : indexables) {
			index.put(indexable.url, indexable);
		}
		return Tasks.forResult(null);
	}

	/** The indexed document with that url, or null. */
	public synchronized Indexable get(String url) {
		return index.get(url);
	}
}
