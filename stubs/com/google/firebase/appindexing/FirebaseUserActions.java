// Stand-in for app indexing (com.google.firebase.appindexing / gms.appindexing, not served): the actions under way, started and ended.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
	private static final FirebaseUserActions instance = new FirebaseUserActions();

	private final List<Action> running = new ArrayList<>();

	public static synchronized FirebaseUserActions getInstance() {
		return instance;
	}

	public synchronized Task<Void> start(Action action) {
		running.add(action);
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> end(Action action) {
		running.remove(action);
		return Tasks.forResult(null);
	}

	public synchronized List<Action> getRunning() {
		return new ArrayList<>(running);
	}
}
