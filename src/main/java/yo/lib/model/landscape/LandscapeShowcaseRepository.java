/*
 * Holds the cached showcase, a set of groups each with its server landscape list, in memory. It
 * loads and saves the showcase through the showcase DAO and hands out the CheckShowcaseVersionTask
 * that refreshes it. myLandscapeMap indexes every landscape of every group by id and is rebuilt
 * whenever readFromDatabase or save replaces myShowcase. requestUpdateTask returns the existing
 * task while one is held, and the finish listener clears it so that the next request creates a new
 * task.
 */
package yo.lib.model.landscape;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.task.composite.ResultTask;

import java.util.HashMap;
import java.util.Map;

import rs.lib.util.GeneralUtils;

import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.landscape.api.model.ServerLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;

public class LandscapeShowcaseRepository {
	private static final String LOG_TAG = "LandscapeShowcaseRepository";

	private ShowcaseWithGroups myShowcase;

	private ResultTask<ShowcaseWithGroups> myUpdateTask;

	/**
	 * Clears the held task when it finishes, so requestUpdateTask then builds a fresh one.
	 */
	private Task2.TaskFinishListener onUpdateTaskFinished = new Task2.TaskFinishListener() {
		@Override
		public void onFinish(TaskEvent event) {
			myUpdateTask = null;
		}
	};
	/**
	 * Landscape id to server info; when two groups list the same id, the later group's entry wins.
	 */
	private Map<String, ServerLandscapeInfo> myLandscapeMap = new HashMap<>();

	private void updateLandscapeMap() {
		myLandscapeMap.clear();
		// No showcase leaves the index empty, so getLandscapeInfo returns null for every id.
		if (myShowcase == null) return;
		for (int i = 0; i < myShowcase.groups.size(); i++) {
			GroupEntity entity = myShowcase.groups.get(i);
			for (int j = 0; j < entity.serverInfo.landscapes.size(); j++) {
				ServerLandscapeInfo info = entity.serverInfo.landscapes.get(j);
				myLandscapeMap.put(Long.toString(info.id), info);
			}
		}
		AppLog.debugFormat(LOG_TAG, "updateLandscapeMap: size %d", myLandscapeMap.size());
	}

	public ServerLandscapeInfo getLandscapeInfo(String id) {
		return myLandscapeMap.get(id);
	}

	public ShowcaseWithGroups getShowcase() {
		return myShowcase;
	}

	@WorkerThread
	public void readFromDatabase() {
		long startTime = System.currentTimeMillis();
		OptionsDatabase optionsDatabase = OptionsDatabase.geti();
		ShowcaseDao showcaseDao = optionsDatabase.showcaseDao();
		myShowcase = showcaseDao.getShowcaseWithGroups();
		updateLandscapeMap();
		AppLog.debugFormat(LOG_TAG, "readFromDatabase: finished in %d ms", System.currentTimeMillis() - startTime);
	}

	@UiThread
	public ResultTask<ShowcaseWithGroups> requestUpdateTask() {
		GeneralUtils.assertMainThread();
		AppLog.info(LOG_TAG, "requestUpdateTask");
		// A held task that is not running throws here instead of being returned.
		if (myUpdateTask != null) {
			if (!myUpdateTask.isRunning()) throw new IllegalStateException("UpdateTask is running unexpectedly");
			return myUpdateTask;
		}
		myUpdateTask = new CheckShowcaseVersionTask(this);
		myUpdateTask.onFinishCallback = onUpdateTaskFinished;
		return myUpdateTask;
	}

	/**
	 * Synchronized so concurrent callers do not both read the database; the database is read only
	 * while nothing is held in memory.
	 */
	public synchronized ShowcaseWithGroups retrieveShowcase() {
		if (getShowcase() != null) {
			return getShowcase();
		}
		readFromDatabase();
		return getShowcase();
	}

	@WorkerThread
	public void save(ShowcaseWithGroups showcase) {
		GeneralUtils.assertWorkerThread();
		AppLog.infoFormat(LOG_TAG, "saveShowcase: %s", showcase);
		// The in-memory showcase and index change before the database write, so readers see the
		// new data at once.
		myShowcase = showcase;
		updateLandscapeMap();
		OptionsDatabase optionsDatabase = OptionsDatabase.geti();
		final ShowcaseDao showcaseDao = optionsDatabase.showcaseDao();
		// The delete and the inserts share one transaction, leaving the database with only this
		// showcase and its groups.
		optionsDatabase.runInTransaction(new Runnable() {
			@Override
			public void run() {
				showcaseDao.deleteAll();
				ShowcaseEntity showcaseEntity = myShowcase.showcase;
				showcaseDao.insertAll(showcaseEntity);
				GroupEntity[] array = new GroupEntity[myShowcase.groups.size()];
				myShowcase.groups.toArray(array);
				showcaseDao.insertAll(array);
			}
		});
	}

	@WorkerThread
	public void update(ShowcaseEntity entity) {
		AppLog.infoFormat(LOG_TAG, "update: %s", entity);
		GeneralUtils.assertWorkerThread();
		OptionsDatabase optionsDatabase = OptionsDatabase.geti();
		ShowcaseDao showcaseDao = optionsDatabase.showcaseDao();
		showcaseDao.update(entity);
	}

	@WorkerThread
	public void update(GroupEntity entity) {
		AppLog.infoFormat(LOG_TAG, "update: %s", entity);
		GeneralUtils.assertWorkerThread();
		OptionsDatabase optionsDatabase = OptionsDatabase.geti();
		ShowcaseDao showcaseDao = optionsDatabase.showcaseDao();
		showcaseDao.update(entity);
	}
}
