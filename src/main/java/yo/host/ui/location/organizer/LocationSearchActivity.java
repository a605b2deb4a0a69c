/*
 * Implements a location search screen that turns a typed query or a picked suggestion into a
 * chosen location id and returns it to the caller as an OK result. Setup reads the server URL,
 * language and flags from the launch intent, then handleIntent routes ACTION_SEARCH to a server
 * search and ACTION_VIEW suggestion data to selectLocation. A location already in
 * LocationInfoCollection finishes the screen at once; otherwise its info is downloaded first while
 * a progress view replaces the search content. Recent locations are served as a MatrixCursor whose
 * intent data uses a "recent:" prefix that handleIntent later strips.
 */
package yo.host.ui.location.organizer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtil;
import app.json.JsonDownloadTask;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.ui.SingleFragmentActivity;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.LocationServer;

/**
 * Hands the host's UI controller to SingleFragmentActivity, which drives setupViews.
 */
public class LocationSearchActivity extends SingleFragmentActivity {
    /**
     * Passed as the limit for every recent-locations query made here.
     */
    static final int DEFAULT_SUGGESTION_LIMIT = 30;
    /**
     * Paired by position with TITLE_VIEW_IDS, so the first suggestion text column fills R.id.title
     * in each recent item row.
     */
    private static final String[] SUGGEST_COLUMNS = new String[]{"suggest_text_1"};
    private static final int[] TITLE_VIEW_IDS = new int[]{R.id.title};
    /**
     * Built from the recent-locations cursor; it replaces the SearchView's suggestions only when
     * the launch intent asks for recents.
     */
    CursorAdapter recentsAdapter;
    private View searchContent;
    /**
     * Holds the SearchView's own suggestions adapter, read before setupSearchView may install
     * recentsAdapter in its place.
     */
    CursorAdapter suggestionsAdapter;
    /**
     * The server search in flight; startSearch cancels it if it is still running before starting a
     * new one.
     */
    JsonDownloadTask loadTask;
    LocationInfoDownloadTask infoDownloadTask;
    TextView hintView;
    SearchView searchView;
    ListView resultsList;
    SearchResultsAdapter resultsAdapter;
    LinearLayout progressContainer;
    View errorView;
    Button retryButton;
    /**
     * The query of the latest search that got past the invalid-state check.
     */
    String query;
    Drawable closeButtonDrawable;
    boolean showRecents;
    ImageView closeButton;
    private String serverUrl;
    private String language;
    String locationId;
    String locationName;
    /**
     * Carried through to the result intent and used to show the home-location hint on search
     * intents.
     */
    boolean initialHomeSearch;
    TextView hintLabel;
    /**
     * Both listeners are created once per activity and added to each new task's finish signal.
     */
    private EventListener loadTaskListener = new SuggestionsLoadListener(this);
    private EventListener downloadListener = new InfoLoadListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new SuggestionItemClickListener(this);
    /**
     * Set when the launch intent has no server URL; startSearch then does nothing, because a
     * search URL cannot be built.
     */
    private boolean invalidState = false;

    public LocationSearchActivity() {
        super(AppHost.getInstance().uiController);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent() calls, such as the one in
        // setupSearchView, see the new extras.
        setIntent(intent);
        handleIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow behaves like the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Clears old results and replaces any running search, then shows the progress view and starts
     * an asynchronous JSON download whose result goes to loadTaskListener.
     */
    void startSearch(String query) {
        if (invalidState) {
            return;
        }
        this.query = query;
        this.resultsAdapter.clear();
        if (this.loadTask != null) {
            AppLog.error("myLoadTask is not null");
            if (this.loadTask.isRunning()) {
                this.loadTask.cancel();
            }
        }
        String url = buildSearchUrl(query);
        // A null URL returns before the content is hidden, so the screen keeps showing the search
        // content and no progress view.
        if (url == null) {
            return;
        }
        hideSearchContent();
        this.progressContainer.setVisibility(View.VISIBLE);
        this.loadTask = new JsonDownloadTask(url);
        this.loadTask.manual = true;
        this.loadTask.onFinishSignal.add(this.loadTaskListener);
        this.loadTask.start();
    }

    private void hideSearchContent() {
        this.searchContent.setVisibility(View.GONE);
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        this.searchView.setSearchableInfo(
                searchManager.getSearchableInfo(this.getComponentName()));
        this.searchView.setIconified(false);
        try {
            // SearchView does not expose its close button, so it is read by reflection
            Field mCloseButtonField = SearchView.class.getDeclaredField("mCloseButton");
            mCloseButtonField.setAccessible(true);
            this.closeButton = (ImageView) mCloseButtonField.get(this.searchView);
            this.closeButtonDrawable = this.closeButton.getDrawable();
        } catch (Exception e) {
            AppLog.errorWithCause("Error finding close button", e);
        }
        this.searchView.setQueryHint(RsLocale.translate("Location Search"));
        this.searchView.setOnQueryTextListener(new SearchQueryTextListener(this));

        this.suggestionsAdapter = this.searchView.getSuggestionsAdapter();

        this.recentsAdapter = new RecentLocationsAdapter(this,
                this.queryRecentLocations("", DEFAULT_SUGGESTION_LIMIT));
        AppLog.infoFormat("LocationSearchActivity", "setupSearchView: myShowRecents=%b", showRecents);
        // With recents, the query starts empty so the recent list shows unfiltered; otherwise the
        // query comes from the "query" extra.
        if (this.showRecents) {
            this.searchView.setSuggestionsAdapter(this.recentsAdapter);
            this.searchView.setQuery("", false);
        } else {
            String initialQuery = this.getIntent().getStringExtra("query");
            this.searchView.setQuery(initialQuery, false);
        }

    }

    final void showSearchContent() {
        this.searchContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // Views are bound in an order that handleIntent relies on: hintLabel, progressContainer
        // and resultsAdapter must exist before it runs at the end.
        setContentView(R.layout.location_search);

        Toolbar toolbar = ensureToolbar();
        toolbar.setNavigationIcon(DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_up)));
        toolbar.setNavigationOnClickListener(new OpenSettingsClickListener(this));

        searchView = (SearchView) findViewById(R.id.search_view);


        hintView = (TextView) findViewById(R.id.search_hint);
        hintView.setText(RsLocale.translate("Enter at least 3 characters"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.showRecents = this.getIntent().getBooleanExtra("extra_show_recents", false);
        this.serverUrl = this.getIntent().getStringExtra("extraServerUrl");
        // Without a server URL the search view is left unconfigured and the language and
        // home-search flag are not read.
        if (this.serverUrl == null) {
            this.invalidState = true;
            AppLog.analyticsAssert("LocationSearchActivity.enterUnexpectedState");
        } else {
            this.language = this.getIntent().getStringExtra("extraLanguage");
            this.initialHomeSearch = this.getIntent().getBooleanExtra("initialHomeSearch", false);
            setupSearchView();
        }

        this.searchContent = this.findViewById(R.id.search_content);

        this.resultsAdapter = new SearchResultsAdapter(this, new ArrayList<>());
        this.resultsList = (ListView) this.findViewById(R.id.search_list);
        this.resultsList.setAdapter(resultsAdapter);
        this.resultsList.setOnItemClickListener(itemClickListener);
        this.hintLabel = (TextView) findViewById(R.id.hintLabel);
        this.progressContainer = (LinearLayout) findViewById(R.id.search_progress_container);

        this.errorView = findViewById(R.id.errorView);
        ((TextView)errorView.findViewById(R.id.label)).setText(RsLocale.translate("Error"));
        this.errorView.setVisibility(View.GONE);

        this.retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setText(RsLocale.translate("Retry"));
        retryButton.setVisibility(View.GONE);

        handleIntent(this.getIntent());
    }

    /**
     * A search intent starts a server search for a non-empty query; a view intent carries
     * suggestion data that is either "recent:<id>" or a JSON object with geoname_id and name,
     * while the literal "error" is ignored.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryString = intent.getStringExtra(SearchManager.QUERY);
            // The home-location hint appears for any search intent while initialHomeSearch is set,
            // even if the query is empty.
            if (this.initialHomeSearch) {
                this.hintLabel.setVisibility(View.VISIBLE);
                this.hintLabel.setText(RsLocale.translate("To get started, pick your home location"));
            }

            if (queryString != null && !"".equals(queryString)) {
                this.startSearch(queryString);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataString = intent.getDataString();
            GeneralUtils.assertNotNull(dataString, "search suggestion data null");
            if (dataString == null) {
                AppLog.warn("search suggestion data null");
                return;
            }
            if (GeneralUtils.equalsNullSafe(dataString, "error")) {
                // ignore
            } else {
                String id;
                String name;
                if (dataString.startsWith("recent:")) {
                    // For "recent:42" this yields id "42"; the name is then read from the cached
                    // info for that id.
                    id = dataString.replace("recent:", "");
                    name = LocationInfoCollection.geti().get(id).getName();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(dataString);
                    } catch (JSONException e) {
                        String message = "data...\n" + "\"" + dataString + "\"\n" + "exception...\n" + e;
                        // Debug builds fail loudly on unparseable suggestion data; other builds
                        // log it and go on.
                        if (AppLog.debugEnabled) {
                            throw new RuntimeException(message);
                        }
                        AppLog.error(message);
                    }

                    // Ids from the server are normalized the same way finishWithLocation
                    // normalizes them.
                    id = LocationUtil.normalizeId(JsonUtil.getString(json, "geoname_id"));
                    name = JsonUtil.getString(json, "name");
                }
                this.selectLocation(id, name);
            }
        }
    }

    @Nullable
    private String buildSearchUrl(String query) {
        // Asks the server for up to 100 full-search results in the activity's language; the result
        // may be null.
        return LocationServer.geti().composeLocationSearchUrl(this.serverUrl, query, this.language, 100, "full_search");
    }

    /**
     * Remembers the name for the result intent, then finishes at once if the location's info is
     * already cached, or downloads it first.
     */
    void selectLocation(String id, String name) {
        this.locationId = id;
        this.locationName = name;
        LocationInfo info = LocationInfoCollection.geti().get(id);
        if (info != null) {
            this.finishWithLocation(id, info);
        } else {
            loadLocationInfo(id);
        }
    }

    private void loadLocationInfo(String locationId) {
        // Only one info download runs at a time; a new selection cancels the previous one.
        if (this.infoDownloadTask != null) {
            this.infoDownloadTask.cancel();
            this.infoDownloadTask = null;
        }
        if (locationId == null) {
            // A null id throws in debug builds and is reported as an analytics assert otherwise,
            // with no download started.
            if (AppLog.debugEnabled) {
                throw new RuntimeException("locationId is null, unexpected");
            }
            AppLog.logAnalyticsAssert("LocationSearchActivity.loadInfo(), locationId=null", GeneralUtils.currentStackTrace());
            return;
        }

        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        ServerLocationInfoRequest locationInfoRequest = new ServerLocationInfoRequest(locationId);
        this.infoDownloadTask = new LocationInfoDownloadTask(locationInfoRequest, locationManager);
        this.infoDownloadTask.onFinishSignal.add(this.downloadListener);
        this.infoDownloadTask.start();

        // The progress view is shown only after the download has been started.
        this.hideSearchContent();
        this.progressContainer.setVisibility(View.VISIBLE);
    }

    void finishWithLocation(String id, LocationInfo info) {
        // Nothing is returned and the screen stays open when info is null.
        if (info == null) {
            AppLog.debug("info is null, skipped");
            return;
        }
        // The caller receives the normalized id, the name stored by selectLocation and the
        // home-search flag.
        id = LocationUtil.normalizeId(id);
        Intent intent = new Intent();
        intent.setClass(this, LocationSearchActivity.class);
        intent.putExtra("extraLocationId", id);
        intent.putExtra("extraName", this.locationName);
        intent.putExtra("initialHomeSearch", this.initialHomeSearch);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Builds a suggestions cursor from the location manager's recent list, keeping the recent
     * order and matching names case-insensitively by prefix; an empty query keeps all.
     */
    public Cursor queryRecentLocations(String query, int limit) {
        final String[] columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        };
        MatrixCursor cursor = new MatrixCursor(columns);
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        List<String> recentLocations = locationManager.getRecentLocations();
        int count = recentLocations.size();
        for (int i = 0; i < count; i++) {
            String locationId = recentLocations.get(i);
            LocationInfo info = LocationInfoCollection.geti().get(locationId);
            String name = info.getName();
            // Example: with recents named "Paris" and "Berlin" and query "pa", only Paris passes,
            // as a row (0, "Paris", "", "recent:" plus its id).
            if (query.isEmpty() || name.toLowerCase().startsWith(query.toLowerCase())) {
                // The row _ID is the index in the recent list, so a filtered cursor can skip
                // numbers.
                cursor.addRow(new Object[]{
                        i,
                        info.getName(),
                        "",
                        "recent:" + locationId
                });
            }
        }
        return cursor;
    }

    private class RecentLocationsAdapter extends SimpleCursorAdapter {

        public RecentLocationsAdapter(Context context, Cursor cursor) {
            super(context, R.layout.location_search_activity_recent_item, cursor, SUGGEST_COLUMNS, TITLE_VIEW_IDS, 0);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String query = (constraint == null) ? "" : constraint.toString();
            return queryRecentLocations(query.trim(), DEFAULT_SUGGESTION_LIMIT);
        }
    }

    /**
     * One search result row; intentData keeps the data needed to select the location later.
     */
    static class SearchResult {
        public String title;
        public String subtitle;
        public String intentData;

        public SearchResult(String title, String subtitle, String intentData) {
            this.title = title;
            this.subtitle = subtitle;
            this.intentData = intentData;
        }

        /**
         * ArrayAdapter shows each item's toString() in the row's TextView, so only the title
         * appears in the list.
         */
        @Override
        public String toString() {
            return this.title;
        }
    }

    static class SearchResultsAdapter extends ArrayAdapter<SearchResult> {

        public SearchResultsAdapter(Context context, List<SearchResult> objects) {
            super(context, R.layout.location_search_activity_list_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

}
