/*
 * Downloads server details for one location and, when the location names a city whose cached
 * details are missing or stale, for that city too. It then merges the results into the shared
 * location collection and queues a save. doInit adds a primary JSON download whose finish callback
 * parses the "l" node and then either finishes at once or starts a second download for the city.
 * onDownloadFinish updates or creates the LocationInfo, may move the landscape id onto the city,
 * and compares old and new landscape items to flag landscapes. It then applies both collections
 * and adds a LocationInfoSaveTask as a child. The constructor must run on the main thread.
 */
package yo.lib.model.location;

import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;
import rs.lib.util.StringUtils;

import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class LocationInfoDownloadTask extends CompositeTask {
	/**
	 * Result set by onDownloadFinish; stays null until then, and also if the primary node has no
	 * id.
	 */
	private LocationInfo myInfo;
	private ServerLocationInfoRequest myRequest;
	/**
	 * Copied onto each child download when it is created, so it must be set before doInit runs.
	 */
	public boolean manual = false;
	private JsonDownloadTask myPrimaryTask;
    /**
     * Kept only so the error thrown in onDownloadFinish can report whether the primary callback
     * ever ran.
     */
    private boolean myOnPrimaryTaskFinishCalled;
	private JsonDownloadTask myCityTask;
	/**
	 * The primary response's "l" node, held so onDownloadFinish can read it after an optional city
	 * download.
	 */
	private JSONObject myPrimaryLocationNode;
	private final LocationManager myLocationManager;

	@MainThread
	public LocationInfoDownloadTask(ServerLocationInfoRequest request, LocationManager locationManager) {
		// Enforces the main-thread rule at runtime; any other thread gets a RuntimeException.
		if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) {
			throw new RuntimeException("Not main thread");
		}
		setName("LocationInfoDownloadTask");
		myRequest = request;
		myLocationManager = locationManager;
		setLabel("Loading location details...");
	}

	@Override
	protected void doInit() {
		String url = createUrlRequest(myRequest);
		myPrimaryTask = new JsonDownloadTask(url);
		myPrimaryTask.manual = manual;
		myPrimaryTask.userCanRetryAfterError = userCanRetryAfterError;
		// Uses the finish callback, while the city task listens on onFinishSignal instead.
		myPrimaryTask.onFinishCallback = onPrimaryTaskFinish;
		add(myPrimaryTask);
	}

	/**
	 * An id takes precedence over coordinates; with neither, only an error is logged and the URL
	 * carries no location. Example: id "gn:123" on server version 2 yields the base URL followed
	 * by "&id=gn%3A123&output=json&format=2", since Uri.encode escapes the colon.
	 */
	private static String createUrlRequest(ServerLocationInfoRequest r) {
		StringBuilder url = YoServer.geti().formatBaseUrlForWorldRequest();
		// Servers older than version 2 get an explicit full-detail flag.
		if (YoServer.geti().version < 2) {
			url.append("&detail=full");
		}
		if (r.getId() != null) {
			String id = Uri.encode( r.getId() );
			url.append("&id=").append(id);
		}
		else if (r.haveCoordinates()) {
			url.append("&lat=").append(LocationManager.formatEarthCoordinate(r.getLatitude()));
			url.append("&lon=").append(LocationManager.formatEarthCoordinate(r.getLongitude()));
		} else {
			AppLog.error("poor ServerLocationInfoRequest");
		}
		if (r.isBackground()) {
			url.append("&background");
		}
		if (r.isForceUpdate()) {
			// A current-time hex value makes each forced request URL differ from earlier ones.
			String t = StringUtils.currentTimeHex();
			url.append("&no_cache=").append(t);
		}
		if (r.background) {
			url.append("&background");
		}
		if (r.clientItem != null) {
			url.append("&citem=" + r.clientItem);	
		}
		url.append("&output=json&format=2");
		return url.toString();
	}

	public LocationInfo getInfo() {
		return myInfo;
	}
	
	public ServerLocationInfoRequest getRequest() {
		return myRequest;
	}

    private Task2.TaskFinishListener onPrimaryTaskFinish = new Task2.TaskFinishListener() {
        @Override
        public void onFinish(TaskEvent event) {
            JsonDownloadTask task = (JsonDownloadTask) event.getTask();
            myOnPrimaryTaskFinishCalled = true;
            // A failed primary download stops here without setting myPrimaryLocationNode, so no
            // result is produced.
            if (!task.isSuccess()) {
                return;
            }
            // A success with null JSON is reported to the crash reporter with the URL and the
            // cancel flag, and then onPrimaryTaskSuccess throws on the null.
            if (task.getJson() == null) {
                Crashlytics.setBool("task.isCancelled()", task.isCancelled());
                Crashlytics.setString("task.getUri()", task.getUrl());
                Crashlytics.logException(new IllegalStateException("task.getJson() is null, though task is success"));
            }
            onPrimaryTaskSuccess(task.getJson());
        }
    };

	private EventListener onCityTaskFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
            JsonDownloadTask task = (JsonDownloadTask) ((TaskEvent) event).getTask();
			// A cancelled city download cancels this whole task as well, unless it is already
			// cancelled.
			if (task.isCancelled()) {
				if (!isCancelled()) cancel();
				return;
			}

			if (!task.isSuccess()) {
				return;
			}
			JSONObject json = task.getJson();

			onCityTaskSuccess(json);
		}
	};

	/**
	 * Throws when the node lacks an id, because onDownloadFinish relies on it. A city download
	 * starts when the city is not cached, or when the cached digest differs from e_city_digest.
	 * Otherwise, or when there is no city, finishing happens now without city info. A cached city
	 * with no digest in the response only logs an analytics assertion and is kept.
	 */
	private void onPrimaryTaskSuccess(JSONObject json) {
        if (json == null) {
            throw new IllegalStateException("json is null");
        }
		JSONObject node = JsonUtil.getOrCreateObject(json, "l", false);
        if (json == null) {
            throw new IllegalStateException("locationNode is null, json...\n" + json);
        }
		String id = LocationUtil.normalizeId(JsonUtil.getString(node, "id"));
		if (id == null) {
			throw new IllegalStateException("id is null\n" +
					"locationNode...\n" + JsonUtil.toText(node) + ", json...\n" + json);
		}
		// Stored before any city download starts, so it is available when that download completes.
		myPrimaryLocationNode = node;
		String city = JsonUtil.getString(node, "city");
		String digest = JsonUtil.getString(node, "e_city_digest");
		if (city != null) {
			LocationInfo cityInfo = LocationInfoCollection.geti().get(city);
			if (cityInfo == null) {
				loadCityInfo(city);
				return;
			} 
			if (digest != null) {
				if (!GeneralUtils.equalsNullSafe(cityInfo.getServerInfo().getDigest(), digest)) loadCityInfo(city);
			}
			else {
				AppLog.logAnalyticsAssert("LocationInfoDownloadTask.onPrimaryTaskSuccess(), city digest missing", "myRequest=" + myRequest);
			}
		}
		onDownloadFinish(null);
	}

	/**
	 * Copies the primary request's background, force-update and client-item options to a request
	 * for the city id.
	 */
	private void loadCityInfo(String id) {
		ServerLocationInfoRequest r = new ServerLocationInfoRequest(id);
		r.setBackground(myRequest.isBackground());
		r.setForceUpdate(myRequest.isForceUpdate());
		r.clientItem = myRequest.clientItem;
		r.background = myRequest.background;
		String url = createUrlRequest(r);
		myCityTask = new JsonDownloadTask(url);
		myCityTask.manual = manual;
		myCityTask.userCanRetryAfterError = userCanRetryAfterError;
		// Registered on onFinishSignal, so onCityTaskFinish gets a generic Event and casts it to
		// TaskEvent.
		myCityTask.onFinishSignal.add(onCityTaskFinish);
		add(myCityTask);
		myCityTask.start();
	}

	/**
	 * Builds a new LocationInfo from the city response rather than updating any cached city entry.
	 */
	private void onCityTaskSuccess(JSONObject json) {
		JSONObject locationNode = JsonUtil.getOrCreateObject(json, "l", false);
		if (json == null) {
			throw new IllegalStateException("locationNode is null, myCityTask.url=" + myCityTask.getUrl() + ", json...\n" + json);
		}
		ServerLocationInfo cityServerInfo = new ServerLocationInfo(locationNode);
		LocationInfo cityInfo = new LocationInfo(cityServerInfo);
		onDownloadFinish(cityInfo);
	}

	/**
	 * cityInfo is null when no city download was needed. A missing id records a crash and returns,
	 * leaving myInfo null and adding no save task.
	 */
	private void onDownloadFinish(@Nullable LocationInfo cityInfo) {
		JSONObject node = myPrimaryLocationNode;
		if (node == null) {
			throw new IllegalStateException("myPrimaryLocationNode is null, request=" + myRequest +
					", myOnPrimaryTaskFinishCalled=" + myOnPrimaryTaskFinishCalled +
					", myPrimaryTask.isSuccess()=" + (myPrimaryTask != null ? myPrimaryTask.isSuccess() : "null")
			);
		}
		String id = LocationUtil.normalizeId(JsonUtil.getString(node, "id"));
		if (id == null) {
			AppLog.recordCrash("LocationInfoDownloadTask.doFinish(), node.id is null",
					"request=" + myRequest + ", node...\n" + JsonUtil.toText(myPrimaryLocationNode));
			return;
		}

		LocationInfoCollection liCollection = LocationInfoCollection.geti();
		myInfo = liCollection.get(id);
		ServerLocationInfo.LandscapeItem[] oldLandscapeInfos = null;
		// An existing entry is updated in place. Its previous landscape items are captured first
		// so checkLandscapeUpdates can compare versions, and its delta is marked as fully changed.
		if (myInfo != null) {
			ServerLocationInfo info = myInfo.getServerInfo();
			oldLandscapeInfos = info.getLandscapeItems();
			info.readServerNode(myPrimaryLocationNode);
			myInfo.requestDelta().all = true;
		}
		else {
			ServerLocationInfo info = new ServerLocationInfo(myPrimaryLocationNode);
			myInfo = new LocationInfo(info);
			liCollection.put(myInfo);
		}
		if (cityInfo != null) {

			String landscapeId = myInfo.getLandscapeId();
			// When the location has a landscape and the city has none, the landscape moves to the
			// city and is cleared on the location.
			if (landscapeId != null && cityInfo.getLandscapeId() == null) {
				cityInfo.setLandscapeId(landscapeId);
				myInfo.setLandscapeId(null);
			}

			liCollection.put(cityInfo);
		}
		checkLandscapeUpdates(myInfo, oldLandscapeInfos);
		myInfo.apply();
		liCollection.apply();

		List<LocationInfo> infos = new ArrayList<>();
		infos.add(myInfo);
		if (cityInfo != null) {
			infos.add(cityInfo);
		}
		// The save runs as a child of this composite and covers the location plus the city when
		// one was downloaded.
		add(new LocationInfoSaveTask(infos));
	}

    /**
     * Skips entirely for a newly created location, because oldLandscapeItems is then null. An item
     * found among the old ones by equals is marked reload-pending only if its version grew. An
     * item not found is marked new, and also not-notified when this is the home location. Example:
     * old [a v1] and new [a v2, b v1] mark a as reload-pending and b as new.
     */
    private void checkLandscapeUpdates(LocationInfo info, ServerLocationInfo.LandscapeItem[] oldLandscapeItems) {
        ServerLocationInfo.LandscapeItem[] landscapeItems = info.getServerInfo().getLandscapeItems();
        if (landscapeItems == null || oldLandscapeItems == null) return;
        LandscapeInfoCollection liCollection = LandscapeInfoCollection.geti();
        List<ServerLocationInfo.LandscapeItem> oldItems = Arrays.asList(oldLandscapeItems);
        for (int i = 0; i < landscapeItems.length; i++) {
            ServerLocationInfo.LandscapeItem item = landscapeItems[i];
            String landscapeId = LandscapeServer.resolvePhotoLandscapeUrl(item.shortId);
            LandscapeInfo landscapeInfo = liCollection.get(landscapeId);
            // Landscapes not yet known get an entry, so the flags below have somewhere to live.
            if (landscapeInfo == null) {
                landscapeInfo = new LandscapeInfo(landscapeId);
                liCollection.put(landscapeInfo);
            }
            boolean updateLandscape = false;
            int oldItemIndex = oldItems.indexOf(item);
            if (oldItemIndex != -1) {
                if (oldLandscapeItems[oldItemIndex].version < item.version) {
                    updateLandscape = true;
                }
            } else {
                landscapeInfo.setNew(true);
                if (myLocationManager.resolveHomeId().equals(info.getId())) {
                    landscapeInfo.setNotified(false);
                }
            }
            if (updateLandscape) {
                landscapeInfo.setReloadPending(true);
            }
            landscapeInfo.apply();
        }
        LandscapeInfoCollection.geti().apply();
    }

}
