/*
 * Turns a finished location search into rows of the search fragment. On error it shows a clickable
 * error row, keeps the task's resolution callback for retry, and stays subscribed so the retried
 * task reports again. Otherwise it unsubscribes and clears the fragment's task. For a task that
 * was not cancelled, it adds a nothing-found row when the array is empty, and one row per result
 * otherwise.
 */
package yo.tv;

import android.support.v17.leanback.widget.Row;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.task.composite.TaskEvent;
import rs.lib.util.StringUtils;

class LocationSearchResultListener implements EventListener {
    final LocationSearchFragment fragment;

    LocationSearchResultListener(LocationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent e = (TaskEvent) event;
        JsonDownloadTask task = fragment.searchTask;
        Exception error = task.getError();
        // The loading row from startSearch is removed here on every path.
        fragment.resultsAdapter.clear();
        if (error != null) {
            AppLog.debug("onLoadFinish(), error...\n" + error.getMessage());
            e.consume();
            Row errorRow = new Row(new LocationSearchFragment.SearchResultItem("error", RsLocale.translate("Network error") + ". " + RsLocale.translate("Click to try again."), null));
            fragment.resultsAdapter.add(errorRow);
            fragment.retryAction = e.resolutionCallback;
            fragment.lastError = error;
            return;
        }

        fragment.searchTask.onFinishSignal.removeListener(this);
        fragment.searchTask = null;
        // A cancelled search leaves the rows empty.
        if (task.isCancelled()) {
            return;
        }

        boolean hasCjk = StringUtils.containsCjk(fragment.query);
        JSONArray jsonArray = task.getJsonArray();
        // The nothing-found row appears only for queries that pass the search length rule: more
        // than 2 characters, or containing CJK.
        if (jsonArray.length() == 0 && (hasCjk || fragment.query.length() > 2)) {
            Row infoRow = new Row(new LocationSearchFragment.SearchResultItem("info", RsLocale.format("Nothing was found for \"{0}\"", fragment.query), null));
            fragment.resultsAdapter.add(infoRow);
        }

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String id = jsonObject.getString("geoname_id");
                String name = jsonObject.getString("value");
                String json = JsonUtil.toText(jsonObject);
                // The row's kind is the geoname id. ItemClickListener reads the id and name from
                // the stored json instead.
                Row r = new Row(new LocationSearchFragment.SearchResultItem(id, name, json));
                fragment.resultsAdapter.add(r);
            } catch (JSONException e1) {
                AppLog.logException(e1);
                // A malformed entry stops the loop, so later results are not shown, while earlier
                // rows stay.
                break;
            }
        }
    }
}
