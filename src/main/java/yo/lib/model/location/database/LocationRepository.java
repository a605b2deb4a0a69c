/*
 * Keeps an id-keyed, in-memory map of LocationEntity objects in step with LocationInfoCollection
 * and writes changes to the OptionsDatabase location table on background tasks. readFromDatabase,
 * on a worker thread, first moves rows left in the older location.db, then loads entities. Each
 * entity's LocationInfo carries a change listener. A change marks the entity savePending and
 * invalidates the property, and doValidate starts a SaveTask for the marked entities, merging save
 * requests that arrive while one runs. Map access is checked to be on the main thread unless that
 * check is turned off.
 */
package yo.lib.model.location.database;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueListener;
import j.a.property.Property;
import app.task.composite.Task2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;

public class LocationRepository extends Property<Map<String, LocationEntity>> {

	private static final String LOG_TAG = "LocationRepository";
	/**
	 * Set when save() is called while a SaveTask runs; onSaveTaskFinish then starts one more task
	 * instead of clearing myRunningSaveTask.
	 */
	private boolean myIsSavePending;
	private boolean myObservingInfoCollection;

	/**
	 * Non-null while a SaveTask is in flight; save() uses it to choose between starting a task and
	 * deferring.
	 */
	private Task2 myRunningSaveTask;

	public void removeEntities(final List<String> ids) {
		Thread thread = Thread.currentThread();
		boolean mainThread = thread == App.getInstance().mainThreadController.getThread();
		// Throws off the main thread while protection is on; with protection off, a background
		// caller gets the row delete posted to the main handler below.
		if (myIsMainThreadProtectionEnabled && !mainThread) {
			throw new RuntimeException("Not main thread");
		}
		final List<LocationEntity> entities = new ArrayList<LocationEntity>(ids.size());
		// Ids not in the map are skipped; if none match, the method returns before touching the
		// map or the database.
		for (int i = 0; i < ids.size(); i++) {
			LocationEntity entity = getData().get(ids.get(i));
			if (entity == null) {
				continue;
			}
			entities.add(entity);
		}
		if (entities.isEmpty()) return;
		AppLog.infoFormat(LOG_TAG, "removeEntities: %d", entities.size());
		for (int i = 0; i < entities.size(); i++) {
			removeEntity(entities.get(i));
		}
		// The map is updated at once; the row delete runs later in an IOExecutorTask started from
		// the main thread.
		if (mainThread) {
			deleteEntitiesAsync(entities);
		}
		else {
			App.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					deleteEntitiesAsync(entities);
				}
			});
		}
	}

	private void removeEntity(LocationEntity entity) {
		AppLog.infoFormat(LOG_TAG, "removeEntity: %s", entity.locationId);
		getData().remove(entity.locationId);
		// Dropping the listener along with the entity stops the info's later changes from reaching
		// onLocationInfoChanged and keeps the listener count equal to the map size.
		EventListener listener = myInfoListeners.remove(entity.locationId);
		if (listener != null) {
			entity.locationInfo.onChange.removeListener(listener);
		}
	}

	private Map<String, EventListener> myInfoListeners = new HashMap<String, EventListener>();

	private boolean myIsMainThreadProtectionEnabled = true;
	
	public void setMainThreadProtectionEnabled(boolean v) {
		myIsMainThreadProtectionEnabled = v;
	}

	public LocationRepository() {
		super(new ConcurrentHashMap<String, LocationEntity>());
	}

	@WorkerThread
	public void readFromDatabase() {
		GeneralUtils.assertWorkerThread();
		// When the older location.db has rows, its infos go into LocationInfoCollection and the
		// whole collection is copied into OptionsDatabase. Only then are the old rows deleted, so
		// a failed copy leaves them for the next start. The final read then loads from
		// OptionsDatabase.
		boolean fromLocationDb = migrationFromLocationDbNeeded();
		AppLog.infoFormat(LOG_TAG, "readFromDatabase: migrationFromLocationDbNeeded=%b", fromLocationDb);
		if (fromLocationDb) {
			LocationDao dao = LocationDatabaseHolder.geti().getDatabase().locationDao();
			try {
				readLocationInfosFromDb(dao);
			}
			catch (JSONException e) {
				throw new RuntimeException(e);
			}
			storeLocationInfosToDb();
			LocationDatabaseHolder.geti().getDatabase().locationDao().deleteAll();
		}
		try {
			readLocationInfosFromDb(OptionsDatabase.geti().locationDao());
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@UiThread
	@Nullable
	public LocationEntity getEntity(String id) {
		if (myIsMainThreadProtectionEnabled && Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		return getData().get(id);
	}

	@UiThread
	public void putEntity(@NonNull final LocationEntity entity) {
		AppLog.infoFormat(LOG_TAG, "putEntity: %s", entity.locationId);
		if (myIsMainThreadProtectionEnabled && Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		Map<String, LocationEntity> entities = getData();
		// Three cases. A new id gets a fresh listener. A known id with a different LocationInfo
		// object (compared by reference) moves the listener from the old info to the new one. A
		// known id with the same info keeps its listener, and only the map value is replaced.
		boolean contains = entities.containsKey(entity.locationId);
		boolean replace = false;
		if (contains && entities.get(entity.locationId).locationInfo != entity.locationInfo) {
			replace = true;
		}
		if (replace) {
			EventListener listener = myInfoListeners.remove(entity.locationId);
			entities.get(entity.locationId).locationInfo.onChange.removeListener(listener);
		}
		if (!contains || replace) {
			EventListener listener = new EventListener() {
				@Override
				public void onEvent(Event event) {
					onLocationInfoChanged(entity.locationInfo);
				}
			};
			myInfoListeners.put(entity.locationId, listener);
			entity.locationInfo.onChange.addListener(listener);
		}
		entities.put(entity.locationId, entity);
		AppLog.infoFormat(LOG_TAG, "putEntity: entities %d, info listeners count %d",
				entities.size(), myInfoListeners.size());
		// Invariant: one listener per entity; adding or removing either one without the other
		// trips this assertion.
		GeneralUtils.assertEquals(myInfoListeners.size(), entities.size());
		if (!myIsStoringToDbEnabled) {
			return;
		}
	}

	private void onLocationInfoChanged(LocationInfo info) {
		if (myIsMainThreadProtectionEnabled && Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		AppLog.infoFormat(LOG_TAG, "onLocationInfoChanged: %s", info.getId());
		// An info whose listener fired but which has no entity means the map and the listener
		// table have diverged, and this is treated as fatal.
		LocationEntity entity = getData().get(info.getId());
		if (entity == null) {
			throw new IllegalStateException("Entity NOT present for " + info.getId());
		}
		entity.locationInfo = info;
		// Same info object as stored, so putEntity keeps the existing listener and only puts the
		// entity again.
		putEntity(entity);
		// send entity for saving on every change
		if (!myIsStoringToDbEnabled) {
			return;
		}
		entity.savePending = true;
		// save(), run from doValidate, then collects every entity marked this way in one batch.
		invalidate();
	}

	private boolean myIsStoringToDbEnabled = true;

	public void setStoringToDbEnabled(boolean isStoringToDbEnabled) {
		myIsStoringToDbEnabled = isStoringToDbEnabled;
	}

	@Override
	@MainThread
	protected void doValidate() {
		super.doValidate();
		save();
	}

	@MainThread
	private void save() {
		AppLog.info(LOG_TAG, "save()");
		GeneralUtils.assertTrue(myIsStoringToDbEnabled, "Storing disabled!");
		if (!myIsStoringToDbEnabled) return;
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		// Only one SaveTask runs at a time. Example: a save of [A] is running when B and C change;
		// their two requests only set the flag, and onSaveTaskFinish starts a single task saving
		// [B, C].
		if (myRunningSaveTask != null) {
			AppLog.info(LOG_TAG, "save: Attemt to save while saving");
			myIsSavePending = true;
			return;
		}
		AppLog.info(LOG_TAG, "saving...");
		List<LocationEntity> entities = getEntitiesForSaving();
		myRunningSaveTask = new SaveTask(entities);
		myRunningSaveTask.setName("myRunningSaveTask");
		myRunningSaveTask.onFinishSignal.addListener(onSaveTaskFinish);
		try {
			myRunningSaveTask.start();
		}
		catch (OutOfMemoryError e) {
		}
	}

	private EventListener onSaveTaskFinish = new EventListener() {
		@Override
		@MainThread
		public void onEvent(Event e) {
			AppLog.info(LOG_TAG, "onSaveTaskFinish()");
			AppLog.info(LOG_TAG, "onEvent: save complete, time=" + (System.currentTimeMillis() - myRunningSaveTask.getStartMs()) + " ms");
			myRunningSaveTask.onFinishSignal.removeListener(onSaveTaskFinish);
			// Dirty entities are collected again at finish time, so changes made during the
			// previous task are included; the listener removed above is added to the new task.
			if (myIsSavePending) {
				myIsSavePending = false;
				AppLog.info(LOG_TAG, "restarting save task ...");
				List<LocationEntity> entities = getEntitiesForSaving();
				myRunningSaveTask = new SaveTask(entities);
				myRunningSaveTask.setName("myRunningSaveTask");
				myRunningSaveTask.onFinishSignal.addListener(onSaveTaskFinish);
				try {
					myRunningSaveTask.start();
				}
				catch (OutOfMemoryError r) {
					AppLog.analyticsAssert("LocationRepository, myRunningSaveTask.start(), OutOfMemory");
				}
				return;
			}
			// Cleared only when no further save was requested, so the next save() starts a task
			// directly.
			myRunningSaveTask = null;
			AppLog.info(LOG_TAG, "save finished");
		}
	};

	private void deleteEntitiesAsync(final List<LocationEntity> entities) {
		new IOExecutorTask() {
			@Override
			protected void doRun() {
				AppLog.infoFormat(LOG_TAG, "DeleteTask: run count %d", entities.size());
				LocationEntity array[] = new LocationEntity[entities.size()];
				entities.toArray(array);
				OptionsDatabase.geti().locationDao().delete(array);
				AppLog.info(LOG_TAG, "DeleteTask: finished");
			}
		}.start();
	}

	private List<LocationEntity> getEntitiesForSaving() {
		Map<String, LocationEntity> entities = getData();
		List<LocationEntity> list = new ArrayList<LocationEntity>();
		for (String id : entities.keySet()) {
			LocationEntity entity = entities.get(id);
			// The flag is cleared as the entity is taken, so an info that changes while the task
			// runs is flagged again and saved by the next task.
			if (entity.savePending) {
				list.add(entity);
				entity.savePending = false;
			}
		}
		return list;
	}

	/**
	 * Inserts its fixed batch into OptionsDatabase off the main thread; the batch holds the same
	 * entity objects as the map.
	 */
	private class SaveTask extends IOExecutorTask {

		private final List<LocationEntity> myEntities;

		public SaveTask(List<LocationEntity> entities) {
			myEntities = entities;
		}

		@Override
		protected void doRun() {
			AppLog.info(LOG_TAG, "SaveTask() start");
			performSave();
			AppLog.info(LOG_TAG, "SaveTask() finish");
		}

		private void performSave() {
			AppLog.infoFormat(LOG_TAG, "SaveTask() performSave: entities %d", myEntities.size());
			LocationEntity array[] = new LocationEntity[myEntities.size()];
			myEntities.toArray(array);
			OptionsDatabase.geti().locationDao().insertAll(array);
		}

	}

	private static final boolean migrationFromLocationDbNeeded() {
		// Migration from the older database is needed while its location table has any row;
		// readFromDatabase empties it after copying.
		return LocationDatabaseHolder.geti().getDatabase().locationDao().getCount() > 0;
	}

	public static final boolean migrationFromOptionsNeeded() {
		// True only when OptionsDatabase has no locations and the older database has none either.
		return OptionsDatabase.geti().locationDao().getCount() == 0 && !migrationFromLocationDbNeeded();
	}

	private void readLocationInfosFromDb(LocationDao dao) throws JSONException {
		boolean hasOxford = false;
		List<LocationEntity> entities = dao.getAll();
		for (int i = 0; i < entities.size(); i++) {
			LocationEntity entity = entities.get(i);
			String locationId = entity.locationId;
			LocationInfo info = entity.locationInfo;
			// Only the id is checked. When no stored row has it, a LocationInfo parsed from
			// OXFORD_LOCATION_INFO_NODE_STRING is added, and failing to read it is fatal.
			if (GeneralUtils.equalsNullSafe(locationId, "gn:2640729")) {
				hasOxford = true;
			}
			// Rows with a null info are skipped rather than added to the collection.
			if (info != null) {
				LocationInfoCollection.geti().put(info);
			}
		}
		if (!hasOxford) {
			String raw = OXFORD_LOCATION_INFO_NODE_STRING;
			JSONObject jsonObject = new JSONObject(raw);
			LocationInfo info = new LocationInfo(null);
			if (!info.readJson(jsonObject)) {
				throw new RuntimeException("oxford data are broken");
			}
			LocationInfoCollection.geti().put(info);
		}

		// Each default info without an entity gets one through putEntity, which also attaches its
		// change listener; existing entities are left unchanged.
		List<LocationInfo> list = LocationInfoCollection.getsDefaultInfos();
		for (int i = 0; i < list.size(); i++) {
			LocationInfo info = list.get(i);
			if (getEntity(info.getId()) == null) {
				LocationEntity entity = new LocationEntity();
				entity.locationId  = info.getId();
				entity.locationInfo = info;
				putEntity(entity);
			}
		}
	}

	public static final String OXFORD_LOCATION_INFO_NODE_STRING = ""
			+ "        {\n"
			+ "            \"landscape\": \"com.yowindow.village\",\n"
			+ "\t\t"
			+ "    \"server\": {\n"
			+ "                \"id\": \"gn:2640729\",\n"
			+ "                \"name\": \"Oxford\",\n"
			+ "                \"path\": \"2635167/6269131/2640729\",\n"
			+ "                \"latitude\": \"51.75\",\n"
			+ "                \"longitude\": \"-1.26\",\n"
			+ "                \"e_time_zone\": \"01:00\",\n"
			+ "                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n"
			+ "                \"icao\": \"EGTK\",\n"
			+ "                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n"
			+ "            }\n"
			+ "        }\n"
			+ "\t    ]\n"
			+ "    }";

	@WorkerThread
	public void storeLocationInfosToDb() {
		GeneralUtils.assertWorkerThread();
		AppLog.info(LOG_TAG, "storeLocationInfosToDb");
		Map<String, LocationInfo> dictionary = LocationInfoCollection.geti().getMap();
		List<LocationEntity> entities = new ArrayList<LocationEntity>(dictionary.size());
		for (String id : dictionary.keySet()) {
			// The stored id is normalized, but the info is looked up by the collection's original
			// key.
			String locationId = LocationUtil.normalizeId(id);
			AppLog.infoFormat(LOG_TAG, "storeLocationInfosToDb: storing %s", locationId);
			LocationEntity entity = new LocationEntity();
			entity.locationId = locationId;
			entity.locationInfo = LocationInfoCollection.geti().get(id);
			entities.add(entity);
		}
		LocationEntity array[] = new LocationEntity[entities.size()];
		entities.toArray(array);
		OptionsDatabase.geti().locationDao().insertAll(array);
	}

	private void onLocationInfoAdded(LocationInfo info) {
		AppLog.infoFormat(LOG_TAG, "onLocationInfoAdded: %s", info.getId());
		// A new entity, so that putEntity sees a new info under a known id and moves the change
		// listener to it.
		LocationEntity entity = new LocationEntity();
		entity.locationId = info.getId();
		entity.locationInfo = info;
		putEntity(entity);
	}

	private void onLocationInfoRemoved(LocationInfo info) {
		Map<String, LocationEntity> entities = getData();
		LocationEntity entity = entities.get(info.getId());
		AppLog.infoFormat(LOG_TAG, "onLocationInfoRemoved: %s has entity %b", info.getId(), entity != null);
	}

	public void observeLocationInfoCollection() {
		// A second call throws instead of registering the added and removed listeners twice.
		if (myObservingInfoCollection) {
			throw new IllegalStateException("Already observing");
		}
		LocationInfoCollection.geti().onInfoAdded.add(new ValueListener<LocationInfo>() {
			@Override
			public void onValue(LocationInfo info) {
				onLocationInfoAdded(info);
			}
		});
		LocationInfoCollection.geti().onInfoRemoved.add(new ValueListener<LocationInfo>() {
			@Override
			public void onValue(LocationInfo info) {
				onLocationInfoRemoved(info);
			}
		});
		myObservingInfoCollection = true;
	}

}
