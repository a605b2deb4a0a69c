/*
 * Singleton map of LandscapeInfo by id. LandscapeInfo.apply() feeds collectDelta, which groups
 * deltas per id into one LandscapeInfoCollectionDelta. apply() swaps that delta out under the lock
 * and dispatches it outside the lock. It does nothing until initComplete() has been called, so
 * changes made while stored state loads are held and then sent together.
 */
package yo.lib.yogl.stage.landscape;

import app.json.JsonUtil;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide registry of LandscapeInfo keyed by landscape id. The deltas applied by the infos are
 * collected and dispatched together on onChange by apply(), once initComplete() has been called.
 */
public class LandscapeInfoCollection {
	private static LandscapeInfoCollection ourInstance;

	public Signal onChange = new Signal();

	private final Map<String, LandscapeInfo> myMap = new HashMap<>();
	private LandscapeInfoCollectionDelta myDelta;
	private boolean myIsInitComplete = false;

	public synchronized static LandscapeInfoCollection geti() {
		// Created lazily under the class lock, so concurrent callers share one instance.
		if (ourInstance == null) ourInstance = new LandscapeInfoCollection();
		return ourInstance;
	}

	public synchronized LandscapeInfo get(String id) {
		if (id == null) return null;
		return myMap.get(id);
	}

	public synchronized boolean contains(LandscapeInfo info) {
		// Identity check: another info with the same id does not count.
		return myMap.get(info.getId()) == info;
	}

	public synchronized void put(LandscapeInfo info) {
		if (info == null) throw new IllegalStateException("info is null");
		if (info.getId() == null) throw new IllegalStateException("id is null");
		// A second info with the same id replaces the first.
		myMap.put(info.getId(), info);
	}

	synchronized void collectDelta(String id, LandscapeInfoDelta delta) {
		if (myDelta == null) myDelta = new LandscapeInfoCollectionDelta();
		ArrayList<LandscapeInfoDelta> list = myDelta.map.get(id);
		if (list == null) {
			list = new ArrayList<>();
			myDelta.map.put(id, list);
		}
		// Deltas are appended in apply order, and one id can collect several.
		list.add(delta);
	}

	/**
	 * Dispatches the deltas collected since the last call; nothing before initComplete().
	 */
	public void apply() {
		LandscapeInfoCollectionDelta delta;
		synchronized (this) {
			if (!myIsInitComplete || myDelta == null) return;
			delta = myDelta;
			myDelta = null;
		}
		// Dispatched outside the lock so listeners may call back into the collection.
		onChange.dispatch(new ValueEvent("change", delta));
	}

	/**
	 * Called once the stored state has been read; changes collected until now are dispatched.
	 */
	public void initComplete() {
		synchronized (this) {
			myIsInitComplete = true;
		}
		apply();
	}

	public synchronized void writeJson(JSONArray array) {
		for (LandscapeInfo info : myMap.values()) {
			JSONObject o = new JSONObject();
			// Only the id and the new and notified flags are written; the info's other fields are
			// left out.
			JsonUtil.putString(o, "id", info.getId());
			JsonUtil.putBoolean(o, "new", info.isNew());
			JsonUtil.putBoolean(o, "notified", info.isNotified());
			array.put(o);
		}
	}
}
