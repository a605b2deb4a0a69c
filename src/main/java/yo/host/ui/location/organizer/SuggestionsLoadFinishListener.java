package yo.host.ui.location.organizer;

import java.util.ArrayList;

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

class SuggestionsLoadFinishListener implements EventListener {
    final LocationOrganizer organizer;


    SuggestionsLoadFinishListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent taskEvent = (TaskEvent)event;
        // The task is held in a local because suggestionsTask is set to null below while the task
        // is still being read.
        JsonDownloadTask task = this.organizer.suggestionsTask;
        this.organizer.stopLoading();
        // Detaching the error listener stops a later failure of this finished task from reaching
        // the organizer's error handling.
        this.organizer.suggestionsTask.onErrorSignal.remove(this.organizer.suggestionsErrorListener);
        boolean success;
        // On error, suggestionsTask stays set and nothing more happens here.
        if(task.getError() == null) {
            success = true;
        } else {
            success = false;
        }

        LocationOrganizer.logDebug(this.organizer, "onSuggestionsLoadFinish: success=%b", new Object[]{success});
        if(success) {
            this.organizer.suggestionsTask = null;
            if(!task.isCancelled()) {
                JSONArray jsonArray = task.getJsonArray();
                LocationOrganizer.logDebug(this.organizer, "onSuggestionsLoadFinish: size=%d", new Object[]{jsonArray.length()});
                if(jsonArray.length() == 0) {
                    // The message needs a query, so an empty result with a null query shows
                    // nothing.
                    if(this.organizer.query != null) {
                        String message = RsLocale.format("Nothing was found for \"{0}\"", this.organizer.query);
                        this.organizer.searchView.showMessage(message);
                    }
                } else {
                    // For three items where the second lacks "value", getString throws a
                    // JSONException and the loop stops, so only the first entry is kept.
                    ArrayList entries = new ArrayList(jsonArray.length());
                    int length = jsonArray.length();
                    int i = 0;

                    while(true) {
                        if(i >= length) {
                            break;
                        }

                        try {
                            JSONObject object = (JSONObject)jsonArray.get(i);
                            String geonameId = object.getString("geoname_id");
                            String value = object.getString("value");
                            String text = JsonUtil.toText(object);
                            // A missing "name" key makes getString throw, which ends parsing at
                            // this item.
                            object.getString("name");
                            LocationEntry entry = new LocationEntry();
                            // position is the item's index in the JSON array, so positions run 0,
                            // 1, 2 and onward up to the first failure.
                            entry.position = i;
                            entry.title = value;
                            entry.id = geonameId;
                            entry.selected = false;
                            entries.add(entry);
                        } catch (JSONException e) {
                            AppLog.logException(e);
                            break;
                        } catch (Exception e) {
                            if(AppLog.debugEnabled) {
                                RuntimeException wrapped = new RuntimeException("searchUrl=" + task.getUrl());
                                wrapped.initCause(e);
                                throw wrapped;
                            }

                            break;
                        }

                        ++i;
                    }

                    // Entries parsed before a failure are still shown
                    this.organizer.suggestions = entries;
                    LocationOrganizer.setSuggestions(this.organizer, entries);
                }
            }
        }
    }
}
