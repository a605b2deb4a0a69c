/*
 * Handles the finish of the station list download. On error it keeps the task, shows the error
 * view and gives the retry button a RevealClickListener; otherwise it unsubscribes, clears the
 * activity's loadTask and, unless cancelled, adds a row for each entry of the JSON "station"
 * array, skipping repeated ids. Personal stations get the key "pws:" plus the id; others keep the
 * bare id and a translated "Airport" prefix on the name. The position of the row matching the
 * location's current station is passed to a CheckItemRunnable posted to the list after it is
 * shown.
 */
package yo.host.ui.location.properties;

import android.view.View;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.task.composite.TaskEvent;
import rs.lib.util.GeneralUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.location.StationInfo;

class StationsLoadListener implements EventListener {
	final StationListActivity activity;

	StationsLoadListener(StationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Event e) {
		TaskEvent event = (TaskEvent)e;
		// The task is read from the activity rather than the event, so activity.loadTask must
		// still be the task that finished.
		JsonDownloadTask task = activity.loadTask;
		activity.progressContainer.setVisibility(View.GONE);
		Exception error = task.getError();
		if (error != null) {
			AppLog.debug("onLoadFinish(), error...\n" + error.getMessage());
			// On error the event is consumed, the listener stays subscribed and loadTask is kept,
			// and the retry listener is built from this listener and the event.
			event.consume();
			activity.errorView.setVisibility(View.VISIBLE);
			activity.retryButton.setOnClickListener(new RevealClickListener(this, event));
			return;
		}
		activity.loadTask.onFinishSignal.remove(this);
		activity.loadTask = null;
		// A cancelled task adds no rows and returns before showList, so the list stays hidden.
		if (task.isCancelled()) {
			return;
		}
		JSONObject result = task.getJson();
		// -1 means no row matches the location's current station.
		int checkedIndex = -1;
		StationInfo currentStationInfo = activity.locationInfo.getStationInfo();
		String selectedStationId = currentStationInfo == null ? null : currentStationInfo.getId();
		HashSet<String> stationIdSet = new HashSet<String>();
		JSONArray arrayJson = JsonUtil.getArray(result, "station");
		if (arrayJson != null) {
			int n = arrayJson.length();
			for(int i = 0; i < n; i++) {
				try {
					JSONObject json = (JSONObject)arrayJson.get(i);
					String stationId = json.getString("id");
					// A repeated id keeps only its first entry.
					if (stationIdSet.contains(stationId)) {
						continue;
					}
					stationIdSet.add(stationId);
					String name = json.getString("name");
					String stationKey;
					String type = json.getString("type");
					if (GeneralUtils.equalsNullSafe(type, "pws")) {
						stationKey = "pws:" + stationId;
					} else {
						stationKey = stationId;
						name = RsLocale.translate("Airport") + " " + name;
					}
					// getCount is read before the add, giving the position the new row will take;
					// with the Default row at 0, the first station lands at 1.
					if (selectedStationId != null && GeneralUtils.equalsNullSafe(selectedStationId, stationKey)) {
						checkedIndex = activity.adapter.getCount();
					}
					StationListActivity.StationItem stationItem = new StationListActivity.StationItem(stationKey, name);
					stationItem.stationId = stationId;
					stationItem.stationJson = json;
					activity.adapter.add(stationItem);
				} catch(JSONException e1) {
					AppLog.logException(e1);
					break;
				}
			}
		}
		activity.showList();
		activity.stationList.post(new CheckItemRunnable(this, checkedIndex));
	}
}
