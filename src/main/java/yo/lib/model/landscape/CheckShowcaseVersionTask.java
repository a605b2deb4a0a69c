/*
 * Background task that decides whether the cached landscape showcase is still current and, if it
 * is not, downloads a new one. doStart takes any showcase the repository already holds in memory.
 * doRun loads one from the database if needed, asks the server for the version once the check
 * interval has passed, and downloads the full showcase when the versions differ, the version
 * request fails or there is no cache. A downloaded showcase is merged through update and saved.
 * update only queues unknown landscapes in myNewItemMap; doFinish later puts them into the shared
 * LandscapeInfoCollection and clears the map.
 */
package yo.lib.model.landscape;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import app.collections.ListUtils;
import app.runtime.AppLog;
import app.task.composite.ResultTask;
import app.task.composite.TaskEvent;
import app.runtime.LoaderError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import yo.lib.model.landscape.api.ShowcaseWebClient;
import yo.lib.model.landscape.api.model.ServerGroupInfo;
import yo.lib.model.landscape.api.model.ServerLandscapeInfo;
import yo.lib.model.landscape.api.model.ServerShowcaseInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class CheckShowcaseVersionTask extends ResultTask<ShowcaseWithGroups> {
	public static final String LOG_TAG = "CheckShowcaseVersionTask";

	/**
	 * Not assigned in this class. When a cache is first created, isFirstLoad becomes true if this
	 * is at least ourShowcaseIntroductionVersionCode.
	 */
	public static int ourInstallVersionCode;

	public static int ourShowcaseIntroductionVersionCode;

	private ShowcaseWithGroups myShowcase;

	/**
	 * When true, delayTest makes doRun sleep 10 seconds before doing any work.
	 */
	private boolean myIsTestingDelay = false;

	private final LandscapeShowcaseRepository myRepository;

	private final ShowcaseWebClient myShowcaseWebClient = new ShowcaseWebClient();
	/**
	 * Keyed by resolved landscape URL, so a landscape listed in several groups is queued once;
	 * filled by update and emptied by doFinish.
	 */
	private Map<String, NewItem> myNewItemMap = new HashMap<>();

	/**
	 * Constructor
	 *
	 * @param repository repository to work with
	 */
	public CheckShowcaseVersionTask(LandscapeShowcaseRepository repository) {
		myRepository = repository;
	}

	private void delayTest() {
		if (!myIsTestingDelay) return;

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void finishWithError(final LoaderError error) {
		// errorFinish is posted through myThreadController rather than called directly from doRun.
		myThreadController.post(new Runnable() {
			@Override
			public void run() {
				errorFinish(error);
			}
		});
	}

	/**
	 * Checks if it is time for a version check
	 *
	 * @return true if it is time for a version check
	 */
	private final boolean isTimeForVersionCheck() {
		// Ten seconds in debug builds, one day otherwise. For example, a check made 25 hours ago
		// gives deltaTime 90,000,000 ms, which exceeds 86,400,000, so a check is due.
		long cacheMaxLifetime = AppLog.isDebugBuild ? TimeUnit.SECONDS.toMillis(10) : TimeUnit.DAYS.toMillis(1);

		// With no cache the answer is false, so doRun never requests a version before a showcase
		// exists.
		if (myShowcase == null) return false;
		long deltaTime = System.currentTimeMillis() - myShowcase.showcase.versionCheckTimestamp;
		return deltaTime > cacheMaxLifetime;
	}

	@Nullable
	private ServerShowcaseInfo requestVersion() {
		String message = "getting version from server";
		AppLog.debugFormat(LOG_TAG, message);
		ServerShowcaseInfo result = myShowcaseWebClient.getShowcaseVersion();
		if (result == null) {
			message = "run: ERROR getting version";
			AppLog.info(LOG_TAG, message);
		}
		return result;
	}

	/**
	 * Rebuilds mShowcase.groups from the server groups in server order. Groups missing from the
	 * server are dropped, and groups it already had keep their local state.
	 */
	private void update(ShowcaseWithGroups mShowcase, ServerShowcaseInfo serverInfo) {
		long startTime = System.currentTimeMillis();
		ShowcaseEntity showcaseEntity = mShowcase.showcase;
		showcaseEntity.versionTimestamp = serverInfo.versionTimestamp;
		showcaseEntity.groupCount = serverInfo.totalGroupCount;
		List<GroupEntity> oldGroups = mShowcase.groups;
		mShowcase.groups = new ArrayList<>();
		long time = System.currentTimeMillis();
		List<ServerGroupInfo> gs = serverInfo.groups;
		for (int i = 0; i < gs.size(); i++) {
			final ServerGroupInfo groupInfo = gs.get(i);
			// Groups are matched by id; findIndex gives -1 when the group was not cached before.
			int groupIndex = ListUtils.findIndex(oldGroups, new ListUtils.ItemPredicate<GroupEntity>() {
				@Override
				protected boolean condition() {
					return item.groupId == groupInfo.id;
				}
			});
			boolean isNew = groupIndex == -1;
			GroupEntity entity = ShowcaseWithGroups.convertToGroupEntity(groupInfo, mShowcase.showcase.id);
			// A first load marks nothing as new, so the initial download does not flag every
			// group.
			if (isNew && !mShowcase.showcase.isFirstLoad) {
				LocalGroupInfo localInfo = entity.localInfo;
				localInfo.timestamp = time;
				localInfo.isNew = true;
				localInfo.isNotified = false;
				AppLog.infoFormat(LOG_TAG, "update: new group %s", groupInfo.id);
			}
			if (!isNew) {
				entity.localInfo = oldGroups.get(groupIndex).localInfo;
			}
			LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
			List<ServerLandscapeInfo> landscapeInfo = entity.serverInfo.landscapes;
			// A group without a landscape list aborts the whole update with an exception.
			if (landscapeInfo == null) {
				throw new IllegalStateException("landscapes are null");
			}
			for (int j = 0; j < landscapeInfo.size(); j++) {
				String landscapeId = Long.toString(landscapeInfo.get(j).id);
				String landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(landscapeId);
				// Skips landscapes the collection already knows or that are already queued by an
				// earlier group.
				if (collection.get(landscapeUrl) == null && !myNewItemMap.containsKey(landscapeUrl)) {
					NewItem newItem = new NewItem();
					newItem.info = new LandscapeInfo(landscapeUrl);
					// myRepository still indexes the previously saved showcase here, because save
					// runs only after update. A landscape is flagged new only if it appears in an
					// existing group and was absent from that earlier showcase.
					if (!isNew && !mShowcase.showcase.isFirstLoad && myRepository.getLandscapeInfo(landscapeId) == null) {
						AppLog.infoFormat(LOG_TAG, "update: new landscape %s", landscapeId);
						newItem.isNew = true;
					}
					myNewItemMap.put(landscapeUrl, newItem);
				}
			}
			mShowcase.groups.add(entity);
		}
		AppLog.infoFormat(LOG_TAG, "upadate: finished in %d ms", System.currentTimeMillis() - startTime);
	}

	@Override
	@CallSuper
	protected void doFinish(TaskEvent event) {
		// With nothing queued, no time is spent walking the collection.
		if (myNewItemMap.isEmpty()) return;
		long time = System.currentTimeMillis();
		LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
		Iterator<NewItem> iterator = myNewItemMap.values().iterator();
		while (iterator.hasNext()) {
			NewItem newItem = iterator.next();
			LandscapeInfo info = newItem.info;
			// Entries that reached the collection by some other path are dropped, so the logged
			// count covers only the items added here.
			if (collection.contains(info)) {
				iterator.remove();
				continue;
			}
			collection.put(info);
			if (newItem.isNew) {
				info.setNew(true);
				info.setNotified(false);
				info.setTimestamp(time);
			}
		}
		AppLog.infoFormat(LOG_TAG, "doFinish: %d LandscapeInfo added", myNewItemMap.size());
		myNewItemMap.clear();
	}

	@Override
	protected void doRun() {
		AppLog.info(LOG_TAG, "run");
		delayTest();
		if (myShowcase == null) {
			myRepository.readFromDatabase();
			myShowcase = myRepository.getShowcase();
		}

		boolean isCacheAvailable = myShowcase != null;
		if (isCacheAvailable) {
			AppLog.infoFormat(LOG_TAG, "run: cache records %d, total=%d", myShowcase.groups.size(), myShowcase.showcase.groupCount);
		}
		// Example: cache present, last check 2 days ago and server version equal: versionOk stays
		// true, nothing is downloaded, and only the new check timestamp is written through
		// myRepository.update.
		boolean needVersionCheck = isTimeForVersionCheck() && isCacheAvailable;
		ServerShowcaseInfo serverVersionInfo = needVersionCheck ? requestVersion() : null;
		boolean versionOk = true;

		if (serverVersionInfo != null) {
			long versionUpdateTime = ShowcaseWithGroups.getTimeFromString(serverVersionInfo.versionTimestamp);
			versionOk = versionUpdateTime == myShowcase.getVersionUpdateTime();
			AppLog.infoFormat(LOG_TAG, "run: versionOk=%b", versionOk);
		}
		else if (needVersionCheck) {
			versionOk = false;
		}
		boolean needToStoreNew = versionOk && isCacheAvailable && needVersionCheck;

		// When the cache is present and the check is not yet due, versionOk stays true and
		// needVersionCheck is false. Nothing is downloaded or stored, and no result is set.
		boolean needNewShowcase = !versionOk || !isCacheAvailable;
		ServerShowcaseInfo serverShowcaseInfo = null;
		if (needNewShowcase) {
			String message = "getting from server ...";
			AppLog.debugFormat(LOG_TAG, "run: " + message);
			serverShowcaseInfo = myShowcaseWebClient.getShowcase();
			if (serverShowcaseInfo == null) {
				message = "ERROR getting showcase";
				AppLog.info(LOG_TAG, "run: " + message);
			}
			else {
				AppLog.debugFormat(LOG_TAG, "run: arrived %d groups", serverShowcaseInfo.groups.size());
				needToStoreNew = true;
			}
		}
		if (serverShowcaseInfo != null) {
			if (myShowcase == null) {
				AppLog.debugFormat(LOG_TAG, "loadMore: creating cache ...");
				myShowcase = new ShowcaseWithGroups();
				myShowcase.showcase = new ShowcaseEntity();
				// isFirstLoad suppresses the new markers in update.
				myShowcase.showcase.isFirstLoad = (ourInstallVersionCode >= ourShowcaseIntroductionVersionCode);
				myShowcase.groups = new ArrayList<>();
			}
			// A version mismatch can only happen when a cache existed, so this download is treated
			// as a real update and new groups and landscapes get marked.
			if (!versionOk)
				myShowcase.showcase.isFirstLoad = false;
			update(myShowcase, serverShowcaseInfo);
		}
		boolean needToEndPart = serverShowcaseInfo != null;
		if (needToStoreNew) {
			myShowcase.showcase.versionCheckTimestamp = System.currentTimeMillis();
			// When a new showcase arrived, the timestamp is written by the save below instead of
			// by a separate update.
			if (!needToEndPart) {
				myRepository.update(myShowcase.showcase);
			}
		}

		// The task fails only when there is neither a cache nor a download; a cached showcase with
		// a failed download ends without an error and without a result.
		if (serverShowcaseInfo == null && !isCacheAvailable) {
			finishWithError(new LoaderError("error", "Problem getting showcase"));
			return;
		}
		if (needToEndPart) {
			// save replaces every stored showcase row and reindexes the repository before the
			// result is published.
			myRepository.save(myShowcase);
			setResult(myShowcase);
		}
	}

	@Override
	protected void doStart() {
		// Reuses a showcase the repository already holds in memory, so doRun can skip the database
		// read. It is handed over before doRun's thread starts.
		if (myShowcase == null) {
			myShowcase = myRepository.getShowcase();
		}
		super.doStart();
	}

	/**
	 * A queued landscape, with isNew telling doFinish to set its new flag, clear its notified flag
	 * and stamp the current time.
	 */
	private static class NewItem {
		public LandscapeInfo info;
		public boolean isNew;
	}
}
