package yo.host.ui.location.organizer;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

import app.runtime.AppLog;
import app.json.JsonUtil;
import yo.lib.model.location.LocationUtil;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final LocationSearchActivity activity;


    SuggestionItemClickListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationSearchActivity.SearchResult item = (LocationSearchActivity.SearchResult)this.activity.resultsAdapter.getItem(position);
        if(!"error".equals(item.subtitle)) {
            String jsonText = item.intentData;

            JSONObject object;
            try {
                object = new JSONObject(jsonText);
            } catch (JSONException e) {
                // A parse failure is logged and leaves object null for the two reads below.
                object = null;
                AppLog.logException(e);
            }

            String locationId = LocationUtil.normalizeId(JsonUtil.getString(object, "geoname_id"));
            String name = JsonUtil.getString(object, "name");
            // When debug logging is enabled, a missing id fails at once with the name and the raw
            // JSON. Otherwise the null id is passed on to selectLocation.
            if(AppLog.debugEnabled && locationId == null) {
                throw new RuntimeException("locationId is null for item, name=" + name + ", jsonText...\n" + jsonText);
            }

            this.activity.selectLocation(locationId, name);
        }

    }
}
