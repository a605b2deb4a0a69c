/*
 * Leanback search screen that looks up locations on a location server and returns the picked one
 * to the calling activity. Typed text is delayed by 300 ms through a Handler and SearchRunnable.
 * startSearch then runs a JsonDownloadTask, whose result LocationSearchResultListener turns into
 * rows of SearchResultItem. Clicking a result finishes at once if its info is already in
 * LocationInfoCollection. Otherwise it pushes a LocationInfoLoadFragment to download the info, and
 * LocationInfoLoadListener handles that fragment's finish. finishWithLocation sets RESULT_OK with
 * the id and the picked name, then closes the activity.
 */
package yo.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.task.composite.TaskEvent;
import rs.lib.util.GeneralUtils;
import rs.lib.util.StringUtils;
import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.server.LocationServer;
import yo.tv.search.BaseSearchFragment;

public class LocationSearchFragment extends BaseSearchFragment implements BaseSearchFragment.SearchResultsListener {
    private String serverUrl;
    private String language;
    String query;
    /**
     * Rows shown under the search bar. They are cleared on every text change and refilled by
     * LocationSearchResultListener.
     */
    ArrayObjectAdapter resultsAdapter;
    /**
     * The search in flight; LocationSearchResultListener sets it back to null after any finish
     * that is not an error.
     */
    JsonDownloadTask searchTask;
    /**
     * Non-null while a location info load is on screen; openLocation refuses to start a second
     * one.
     */
    LocationInfoLoadFragment infoLoadFragment;
    private String pendingLocationId;
    /**
     * Name from the clicked result, returned as extraName together with the chosen id.
     */
    private String pendingName;
    /**
     * Resolution callback of the last failed search, invoked when the user clicks the error row.
     */
    TaskEvent.ResolutionCallback retryAction;
    Exception lastError;

    private EventListener searchListener = new LocationSearchResultListener(LocationSearchFragment.this);
    private EventListener infoListener = new LocationInfoLoadListener(LocationSearchFragment.this);
    private final Handler handler = new Handler();
    /**
     * One runnable is reused, so removeCallbacks can drop the pending search before a new one is
     * posted.
     */
    private SearchRunnable searchRunnable = new SearchRunnable();
    private TextView hintView;

    private void startSearch(String query) {
        this.query = query;
        // An earlier search is cancelled so its results cannot mix with those for the new query.
        if (searchTask != null) {
            AppLog.error("myLoadTask is not null");
            searchTask.cancel();
        }
        String url = LocationServer.geti().composeLocationSearchUrl(serverUrl, query, language, 100, "tv");
        // A null url ends the search before any loading row is added.
        if (url == null) {
            return;
        }
        // A loading row of kind info shows until results arrive. Clicks on it are ignored, and the
        // result listener clears it.
        Row infoRow = new Row(new SearchResultItem("info", RsLocale.translate("Loading") + "...", null));
        resultsAdapter.add(infoRow);

        searchTask = new JsonDownloadTask(url);
        searchTask.onFinishSignal.add(searchListener);
        searchTask.start();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 16 with RESULT_OK is handled; every other result is ignored.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            onLocationResult(data, true);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleSuffix(" - " + RsLocale.translate("Location Search"));
        Intent activityIntent = getActivity().getIntent();
        // The server url must come from the launching intent, or creation fails. The language
        // extra may be null.
        serverUrl = activityIntent.getStringExtra("extraLocationServerUrl");
        if (serverUrl == null) {
            throw new RuntimeException("myServerUrl is null");
        }
        language = getActivity().getIntent().getStringExtra("extraLanguage");
        resultsAdapter = new ArrayObjectAdapter(new ResultsRowPresenter());
        setSearchResultsListener(LocationSearchFragment.this);
        setOnItemViewClickedListener(new ItemClickListener());

        if (!hasPermission("android.permission.RECORD_AUDIO")) {
            // SpeechRecognitionCallback is not required and if not provided recognition will be
            // handled using internal speech recognizer, in which case you must have RECORD_AUDIO
            // permission.
            setSpeechRecognitionCallback(new VoiceRecognitionCallback(LocationSearchFragment.this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hint lives in the activity layout, so it is looked up there and not in this
        // fragment's view.
        hintView = (TextView) getActivity().findViewById(R.id.search_underline_hint);
        hintView.setText(RsLocale.translate("Enter at least 3 characters"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        if (searchTask != null) {
            searchTask.cancel();
        }
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Old results are dropped on every change, even when no search follows.
        resultsAdapter.clear();
        hintView.setVisibility(View.GONE);
        // Queries under 3 characters are not searched unless they contain CJK characters. For
        // example, "Ro" cancels any pending search, while a single CJK character is searched.
        boolean isMinLengthNotReached = !StringUtils.containsCjk(newQuery) && newQuery.length() < 3;
        if (isMinLengthNotReached) {
            handler.removeCallbacks(searchRunnable);
            return false;
        }
        if (!TextUtils.isEmpty(newQuery)) {
            searchRunnable.query = newQuery;
            handler.removeCallbacks(searchRunnable);
            // Each change restarts the 300 ms delay, so only the text standing after a pause is
            // searched.
            handler.postDelayed(searchRunnable, 300);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        resultsAdapter.clear();
        boolean isMinLengthNotReached = !StringUtils.containsCjk(query) && query.length() < 3;
        // On submit, the minimum-length hint is shown only when the query is too short.
        hintView.setVisibility(isMinLengthNotReached ? View.VISIBLE : View.GONE);
        if (isMinLengthNotReached) {
            // The hint is placed under the text editor. x adds the speech orb's start margin and
            // width to the start margins of the bar items and the text editor. y adds the search
            // bar's top margin, its height and the base content margin.
            int margin = getResources().getDimensionPixelSize(R.dimen.base_content_margin);
            View v = getSpeechOrbView();
            int tx = 0;
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                tx += MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
            }
            tx += v.getWidth();
            v = getBarItemsView();
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                tx += MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
            }
            v = getTextEditorView();
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                tx += MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
            }
            v = getSearchBarLayout();
            int ty = 0;
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                ty += marginLayoutParams.topMargin;
            }
            ty += v.getHeight();
            ty += margin;
            ViewCompat.setTranslationX(hintView, tx);
            ViewCompat.setTranslationY(hintView, ty);
        }
        if (isMinLengthNotReached) {
            handler.removeCallbacks(searchRunnable);
            return false;
        }
        if (!TextUtils.isEmpty(query)) {
            searchRunnable.query = query;
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 300);
        }
        return true;
    }

    /**
     * Asks the package manager whether this app holds the permission; the result is true only for
     * PERMISSION_GRANTED.
     */
    private boolean hasPermission(String permission) {
        Context context = getActivity();
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(permission, context.getPackageName());
        return (hasPerm == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * query is set just before each post, so run searches for the latest text.
     */
    private class SearchRunnable implements Runnable {
        public String query;

        @Override
        public void run() {
            startSearch(query);
        }
    }

    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            SearchResultItem searchResultItem = (SearchResultItem) item;
            // Clicking the error row retries the failed search through the saved callback and
            // clears the rows.
            if (GeneralUtils.equalsNullSafe(searchResultItem.kind, "error")) {
                retryAction.onResolved(true, true);
                resultsAdapter.clear();
                return;
            }
            // The loading and nothing-found rows are info rows and do nothing on click.
            if (GeneralUtils.equalsNullSafe(searchResultItem.kind, "info")) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                // A result's json is its server object as text. The id comes from geoname_id and
                // is normalised, and name becomes the picker name returned later.
                jsonObject = new JSONObject(searchResultItem.json);
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            String id = JsonUtil.getString(jsonObject, "geoname_id");
            id = LocationUtil.normalizeId(id);
            String pickerLocationName = JsonUtil.getString(jsonObject, "name");
            openLocation(id, pickerLocationName);
        }
    }

    private void openLocation(String locationId, String pickerLocationName) {
        pendingName = pickerLocationName;
        // Locations already in the collection need no download.
        LocationInfo info = LocationInfoCollection.geti().get(locationId);
        if (info != null) {
            finishWithLocation(locationId, info);
            return;
        }

        pendingLocationId = locationId;

        if (infoLoadFragment != null) {
            throw new RuntimeException("Another instance of LocationInfoLoadFragment is still running");
        }

        infoLoadFragment = new LocationInfoLoadFragment();
        infoLoadFragment.locationId = locationId;
        infoLoadFragment.locationName = pickerLocationName;
        infoLoadFragment.finishSignals.add(infoListener);

        // The load screen replaces this one in the main dock and goes on the back stack, so
        // popBackStack in closeFragment returns here.
        getFragmentManager().beginTransaction().replace(R.id.main_dock, infoLoadFragment).addToBackStack(null).commit();
    }

    void finishWithLocation(String locationId, LocationInfo info) {
        if (info == null) {
            AppLog.assertFail("info is null, skipped");
            return;
        }
        // The id is normalised before it is returned, whichever path it came from.
        locationId = LocationUtil.normalizeId(locationId);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extraLocationId", locationId);
        resultIntent.putExtra("extraName", pendingName);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * Data for one row. kind is info, error, or the result's geoname id; title is shown as the row
     * header; json is the result object as text.
     */
    static class SearchResultItem extends HeaderItem {
        public String title;
        public String kind;
        public String json;

        public SearchResultItem(String kind, String title, String json) {
            super(title);
            this.title = title;
            this.kind = kind;
            this.json = json;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
