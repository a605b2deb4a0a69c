package yo.host.ui.location.organizer;

import android.view.View;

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

class SuggestionsLoadListener implements EventListener {
    final LocationSearchActivity activity;


    SuggestionsLoadListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent taskEvent = (TaskEvent)event;
        JsonDownloadTask task = this.activity.loadTask;
        // Progress is hidden on every outcome, including cancellation.
        this.activity.progressContainer.setVisibility(View.GONE);
        if(task.getError() != null) {
            AppLog.debug("onLoadFinish(), error...\n" + task.getError().getMessage());
            // The consumed event goes to ErrorRetryClickListener, which resolves it when retry is
            // tapped; this listener stays attached to the task.
            taskEvent.consume();
            this.activity.errorView.setVisibility(View.VISIBLE);
            this.activity.retryButton.setVisibility(View.VISIBLE);
            this.activity.retryButton.setOnClickListener(new ErrorRetryClickListener(this, taskEvent));
        } else {
            // This listener is detached before loadTask is nulled, while the task can still be
            // reached through the field.
            this.activity.loadTask.onFinishSignal.remove(this);
            this.activity.loadTask = null;
            if(!task.isCancelled()) {
                this.activity.showSearchContent();
                JSONArray jsonArray = task.getJsonArray();
                if(jsonArray.length() == 0) {
                    String message = RsLocale.format("Nothing was found for \"{0}\"", this.activity.query);
                    // The row holds the message twice with "error" between them.
                    // SuggestionItemClickListener ignores rows whose subtitle is "error".
                    LocationSearchActivity.SearchResult result = new LocationSearchActivity.SearchResult(message, "error", message);
                    this.activity.resultsAdapter.add(result);
                } else {
                    int length = jsonArray.length();
                    int i = 0;

                    // Results are added to the adapter one at a time, so items added before a
                    // parse failure stay in the list. The loop ends the method by returning.
                    while(true) {
                        if(i >= length) {
                            return;
                        }

                        try {
                            JSONObject object = (JSONObject)jsonArray.get(i);
                            String geonameId = object.getString("geoname_id");
                            String value = object.getString("value");
                            String text = JsonUtil.toText(object);
                            // Each result holds the display value, the raw geoname id and the
                            // object's JSON text.
                            LocationSearchActivity.SearchResult result = new LocationSearchActivity.SearchResult(value, geonameId, text);
                            this.activity.resultsAdapter.add(result);
                        } catch (JSONException e) {
                            AppLog.logException(e);
                            return;
                        } catch (Exception e) {
                            // When debug logging is on, a failure that is not a JSONException is
                            // rethrown with the search URL; otherwise the remaining items are
                            // skipped.
                            if(AppLog.debugEnabled) {
                                RuntimeException wrapped = new RuntimeException("searchUrl=" + task.getUrl());
                                wrapped.initCause(e);
                                throw wrapped;
                            }

                            return;
                        }

                        ++i;
                    }
                }
            }
        }
    }
}
