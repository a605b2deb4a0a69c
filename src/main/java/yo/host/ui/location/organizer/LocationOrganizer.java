/*
 * Drives a place picker. attach wires the search view's dispatchers to listener objects that call
 * back into this class, then shows a default list built from the location manager's Home and
 * recents. Typed text is filtered locally or sent through startSearch as a JSON download of
 * suggestions. A picked row goes through selectItem, which may first download the location info;
 * finish then records the place as recent and reports it. open builds a full-screen panel and
 * calls attach; close tears it down, cancels tasks and applies pending recent or favourite changes
 * once. Permission and settings results return through onPermissionResult and onActivityResult and
 * end in requestLocation.
 */
package yo.host.ui.location.organizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonDownloadTask;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.task.composite.TaskEvent;
import rs.lib.util.StringUtils;
import yo.activity.BackStackController;
import yo.host.AppHost;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.host.location.LocationRequestTask;
import yo.host.ui.location.organizer.event.LocationOrganizerEvent;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.LocationServer;
import yo.lib.model.server.YoServer;
import app.runtime.LoaderError;

/**
 * The list of the user's places with a place search on the location server. On the main screen it
 * opens as a panel over the scene; in the picker it works in the view the fragment gives it.
 * A chosen place goes out through onFinish (main screen) or onLocationSelected (select mode).
 */
public class LocationOrganizer {
	/** Request codes of the screens the organizer starts. */
	public static final int REQUEST_ENABLE_GEOLOCATION = 14;
	/**
	 * Matched in onActivityResult, which re-runs the permission flow when the user comes back from
	 * the app details screen.
	 */
	public static final int REQUEST_APP_SETTINGS = 15;
	/**
	 * Upper bound on the suggestions the server is asked to return for one search.
	 */
	private static final int SUGGESTION_LIMIT = 20;

	public final Signal onOpened = new Signal();
	public final Signal onClosed = new Signal();
	public final Signal onFinish = new Signal();
	public final Signal onOpenActivity = new Signal();
	public final Signal onLandscapeImport = new Signal();
	public final Signal onLocationSelected = new Signal();
	public final Signal permissionDispatcher = new Signal();

	/**
	 * host and fragment hold the same object. The activity is read from it on demand, so open and
	 * getContext need the fragment to be attached to an activity.
	 */
	final Fragment host;
	final Fragment fragment;
	final LocationManager locationManager;
	/**
	 * Created on the constructing thread's looper; close clears all its callbacks, so nothing
	 * posted here runs after the panel is gone.
	 */
	final Handler handler = new Handler();
	/**
	 * A null searchView means detached; isAttached and every list update depend on it.
	 */
	LocationSearchView searchView;
	View progressView;
	private ViewGroup container;
	private FrameLayout panel;
	private BackStackController backStackController;

	boolean isDestroyed;
	boolean keyboardVisible;
	boolean touchLocked;
	/**
	 * Edits to recents and favourites are batched: close calls locationManager.apply once if
	 * either flag is set, then clears both.
	 */
	boolean favoritesChanged;
	boolean recentsChanged;
	/**
	 * Snapshot of the Home row from the last createDefaultItems run.
	 */
	boolean homeSelected;
	String homeLocationId;
	private boolean selectMode;
	private boolean homeSelection;
	/**
	 * Set when requestLocation turns GPS Home on; finish passes it out as FinishEvent.extra and
	 * clears it.
	 */
	private boolean geoStateChanged;

	/**
	 * Null means the default list is on screen; any other value means a filtered or server result
	 * is shown. Back, refresh, moveRecent and onLocationPropertiesResult all branch on this.
	 */
	String query;
	String pendingQuery;
	SearchRunnable searchRunnable;
	/**
	 * True only while setSearchText runs, so code that reacts to the text change during that call
	 * can tell the text was set by code rather than typed.
	 */
	boolean searchImmediately;
	long searchDelay = 500;
	JsonDownloadTask suggestionsTask;
	/**
	 * Shown again by restoreSuggestions only while query is also set.
	 */
	ArrayList<LocationEntry> suggestions;
	/**
	 * Kept as a field so startSearch can detach it from the previous task before cancelling that
	 * task.
	 */
	final EventListener suggestionsErrorListener = new SuggestionsFinishListener(this);
	LocationInfoDownloadTask infoTask;
	/**
	 * Kept as a field for the same reason, so loadInfo can detach it from a replaced info task.
	 */
	final EventListener errorListener = new LoadErrorListener(this);
	/**
	 * The same instance is added in attach and removed in close and dispose, so removal finds it.
	 */
	private final EventListener recentMovedListener = new RecentMovedListener(this);
	LocationEntry loadingEntry;
	LoaderError lastError;
	TaskEvent lastResult;
	/**
	 * State handed to restoreState before attach; attach applies it after the default list is
	 * shown.
	 */
	private Bundle pendingState;

	public LocationOrganizer(Fragment host) {
		this.host = host;
		this.fragment = host;
		locationManager = AppHost.getInstance().getModel().getLocationManager();
	}

	public Context getContext() {
		return host.getActivity();
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setBackStackController(BackStackController controller) {
		backStackController = controller;
	}

	/**
	 * In the picker, attach runs without open, so there isAttached is true while isOpen stays
	 * false.
	 */
	public boolean isAttached() {
		return searchView != null;
	}

	public boolean isOpen() {
		return panel != null;
	}

	public boolean isActive() {
		return isAttached() && !isDestroyed;
	}

	/**
	 * True while the organizer was opened to pick the first Home place.
	 */
	public boolean isHomeSelection() {
		return homeSelection;
	}

	/**
	 * Takes the panel view, wires its signals and shows the default list.
	 */
	public void attach(LocationSearchView view, ViewGroup container) {
		this.searchView = view;
		this.container = container;
		ProgressBar progress = new ProgressBar(view.getContext());
		progress.setVisibility(View.GONE);
		// The progress bar goes in at child index 1 of the search view.
		view.addView(progress, 1);
		progressView = progress;
		view.onSearchTextChange.add(new SearchTextListener(this));
		view.queryDispatcher.add(new SearchTextListener(this));
		view.onSearchButtonClick.add(new SearchReloadListener(this));
		view.searchDispatcher.add(new SearchReloadListener(this));
		view.resetDispatcher.add(new SearchResetListener(this));
		view.clearDispatcher.add(new SuggestionsRestoreListener(this));
		view.itemSelectDispatcher.add(new SearchViewSelectListener(this));
		view.favoriteDispatcher.add(new FavoriteToggleListener(this));
		view.favoriteDispatcher.add(new RefreshListener(this));
		view.voiceSearchDispatcher.add(new VoiceSearchListener(this));
		view.itemMenuDispatcher.add(new ItemMenuListener(this));
		view.onItemRemove.add(new RecentRemovedListener(this));
		view.onItemRemoved.add(new ItemRemovedListener(this));
		view.locationButtonDispatcher.add(new LocationPermissionListener(this));
		view.recyclerView.setOnTouchListener(new LocationTouchListener(this));
		locationManager.onRecentMoved.add(recentMovedListener);
		// The default list comes first, so a restored query then replaces it with its own results.
		showDefaultList();
		if (pendingState != null) {
			restoreState(pendingState);
			pendingState = null;
		}
		// Posted rather than run, so the load happens after the current message; close removes it
		// if the panel goes first.
		handler.post(new DelayedLoadRunnable(this));
	}

	/**
	 * Opens the panel over the host screen.
	 *
	 * @param homeSelection the user picks the Home place (no fixed Home yet)
	 */
	public void open(boolean homeSelection) {
		// A second open is a no-op and keeps the homeSelection value from the first call.
		if (isOpen()) {
			return;
		}
		this.homeSelection = homeSelection;
		Activity activity = host.getActivity();
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		panel = new FrameLayout(activity);
		panel.setBackgroundColor(Color.WHITE);
		// A clickable panel consumes touches, so they do not reach the scene below it.
		panel.setClickable(true);
		LocationSearchView view = new LocationSearchView(activity);
		view.init();
		panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// root becomes the container that close later removes the panel from.
		attach(view, root);
		onOpened.dispatch(null);
	}

	public void close() {
		if (!isOpen()) {
			return;
		}
		// Tasks are cancelled before the views go, so their callbacks never touch a null
		// searchView.
		cancelTasks();
		// The delayed load and a pending search need the panel's view, which goes now.
		handler.removeCallbacksAndMessages(null);
		locationManager.onRecentMoved.removeListener(recentMovedListener);
		// Called while searchView is still set; it is nulled a few lines below.
		searchView.hideKeyboard(true);
		container.removeView(panel);
		panel = null;
		searchView = null;
		if (favoritesChanged || recentsChanged) {
			locationManager.apply();
			favoritesChanged = false;
			recentsChanged = false;
		}
		onClosed.dispatch(null);
	}

	public void dispose() {
		// Repeated calls do nothing once isDestroyed is set.
		if (isDestroyed) {
			return;
		}
		cancelTasks();
		if (isOpen()) {
			close();
		}
		// In picker use close returns early because isOpen is false, so this is where the listener
		// gets removed.
		locationManager.onRecentMoved.removeListener(recentMovedListener);
		isDestroyed = true;
	}

	private void cancelTasks() {
		if (searchRunnable != null) {
			// The flag makes an already posted runnable return at once even if the handler still
			// delivers it.
			searchRunnable.cancelled = true;
			searchRunnable = null;
		}
		if (suggestionsTask != null) {
			suggestionsTask.cancel();
			suggestionsTask = null;
		}
		if (infoTask != null) {
			infoTask.cancel();
			infoTask = null;
		}
	}

	/**
	 * The current place first (the Home row), then the recents with favourites among them.
	 */
	public void showDefaultList() {
		// Clearing query marks the default list as current for back handling and refresh.
		query = null;
		hideSearchProgress();
		searchView.setItems(createDefaultItems());
	}

	private List<LocationEntry> createDefaultItems() {
		List<LocationEntry> items = new ArrayList<>();
		LocationEntry home = new LocationEntry();
		home.current = true;
		home.isHome = true;
		// The id may be null; the title then falls back to the translated "Home".
		home.id = locationManager.resolveHomeId();
		LocationInfo homeInfo = home.id == null ? null : LocationInfoCollection.getInstance().get(home.id);
		home.title = getLocationPrefix() + (homeInfo != null ? homeInfo.formatTitle() : RsLocale.translate("Home"));
		// The Home row counts as selected when the selected id is Location.ID_HOME, not when it
		// equals home.id.
		home.selected = Location.ID_HOME.equals(locationManager.getSelectedId());
		homeLocationId = home.id;
		homeSelected = home.selected;
		items.add(home);
		for (String id : locationManager.getRecentLocations()) {
			LocationInfo info = LocationInfoCollection.getInstance().get(id);
			// Skips recents with no cached info and the Home id, so Home is never listed twice;
			// recents A, H, B with Home H and no info for B give the rows Home, A.
			if (info == null || id.equals(home.id)) {
				continue;
			}
			LocationEntry entry = new LocationEntry();
			entry.id = id;
			entry.locationId = id;
			entry.title = info.formatTitle();
			entry.isFavorite = locationManager.isFavorite(id);
			entry.favoriteIcon = getFavoriteIcon(entry.isFavorite);
			entry.selected = id.equals(locationManager.getSelectedId());
			items.add(entry);
		}
		return items;
	}

	String getLocationPrefix() {
		// With geolocation on, a title reads like "Current location: Paris"; otherwise no prefix
		// is added.
		return locationManager.isGeoLocationEnabled() ? RsLocale.translate("Current location") + ": " : "";
	}

	int getFavoriteIcon(boolean favorite) {
		return favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off;
	}

	/**
	 * Below the search length the stored places are filtered by their title.
	 */
	void filterLocally(String text) {
		// Setting query makes Back return to the default list instead of closing.
		query = text;
		String lower = text.toLowerCase();
		List<LocationEntry> result = new ArrayList<>();
		for (LocationEntry entry : createDefaultItems()) {
			// The Home row is left out; both sides are lowercased, so "par" matches "Paris,
			// France".
			if (!entry.current && entry.title.toLowerCase().contains(lower)) {
				result.add(entry);
			}
		}
		searchView.setItems(result);
	}

	/**
	 * The shortest query sent to the server: CJK names are short.
	 */
	public static int getMinSearchLength(String text) {
		// A one-character CJK query is searched, while a Latin one needs at least 3 characters.
		return StringUtils.containsCjk(text) ? 1 : 3;
	}

	public void setSearchText(String text) {
		searchImmediately = true;
		searchView.setSearchText(text);
		searchImmediately = false;
	}

	public void onSpeechResult(String text) {
		setSearchText(text);
	}

	void reloadSearch() {
		// The text is trimmed, so a blank field goes back to the default list.
		String text = searchView.searchEditText.getText().toString().trim();
		if (text.length() == 0) {
			showDefaultList();
			return;
		}
		startSearch(text);
	}

	void restoreSuggestions() {
		if (suggestions != null && query != null) {
			setSuggestions(this, suggestions);
		}
		else {
			showDefaultList();
		}
	}

	void startSearch(String text) {
		// The old task's error listener is removed first, so a cancelled search can no longer
		// report an error into the new one.
		if (suggestionsTask != null) {
			suggestionsTask.onErrorSignal.removeListener(suggestionsErrorListener);
			suggestionsTask.cancel();
		}
		query = text;
		lastError = null;
		lastResult = null;
		String language = RsLocale.languageOf(RsLocale.getLocale());
		String url = LocationServer.geti().composeLocationSearchUrl(YoServer.geti().locationServerUrl, text, language, SUGGESTION_LIMIT, "full_search");
		// No URL means no request: progress is hidden and the list stays as it is.
		if (url == null) {
			hideSearchProgress();
			return;
		}
		showSearchProgress();
		suggestionsTask = new JsonDownloadTask(url);
		suggestionsTask.onErrorSignal.add(suggestionsErrorListener);
		suggestionsTask.onFinishSignal.add(new SuggestionsLoadFinishListener(this));
		suggestionsTask.start();
	}

	static void setSuggestions(LocationOrganizer organizer, ArrayList<LocationEntry> entries) {
		// A fresh ArrayList keeps the view's list apart from the stored suggestions, though the
		// entries themselves are shared.
		organizer.searchView.setItems(new ArrayList<>(entries));
	}

	void stopLoading() {
		hideSearchProgress();
		hideProgress();
	}

	/**
	 * After a failed load the default list comes back with the error under it.
	 */
	void resetLocations() {
		// Task fields are cleared without cancelling because this runs after a task has already
		// failed.
		stopLoading();
		suggestionsTask = null;
		infoTask = null;
		searchView.showMessage(RsLocale.translate("Network error"));
	}

	void showSearchProgress() {
		// The same progress bar serves search, info download and location requests, so any hide
		// call hides it for all of them.
		progressView.setVisibility(View.VISIBLE);
	}

	void hideSearchProgress() {
		progressView.setVisibility(View.GONE);
	}

	void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	void hideKeyboard() {
		searchView.hideKeyboard(true);
	}

	void log(String format, Object... args) {
		AppLog.debug("LocationOrganizer: " + String.format(format, args));
	}

	static void logDebug(LocationOrganizer organizer, String format, Object[] args) {
		organizer.log(format, args);
	}

	/**
	 * A stored place or the Home row is chosen at once; a search result first has its details
	 * downloaded.
	 */
	static void selectItem(LocationOrganizer organizer, LocationEntry entry) {
		// Order matters: the Home row always finishes as Home, a known place finishes at once, and
		// only an unknown suggestion triggers a download.
		if (entry.current) {
			organizer.finish(entry.id, true);
		}
		else if (entry.locationId != null || LocationInfoCollection.getInstance().get(entry.id) != null) {
			organizer.finish(entry.id, false);
		}
		else {
			organizer.loadInfo(entry);
		}
	}

	private void loadInfo(LocationEntry entry) {
		// A newer pick replaces the running info download, with its error listener detached first.
		if (infoTask != null) {
			infoTask.onErrorSignal.removeListener(errorListener);
			infoTask.cancel();
		}
		loadingEntry = entry;
		progressView.setVisibility(View.VISIBLE);
		// The download is keyed by entry.id, the suggestion's server id.
		infoTask = new LocationInfoDownloadTask(new ServerLocationInfoRequest(entry.id), locationManager);
		infoTask.onErrorSignal.add(errorListener);
		infoTask.onFinishSignal.add(new InfoLoadFinishListener(this));
		infoTask.start();
	}

	static void showLocationInfo(LocationOrganizer organizer, LocationEntry entry) {
		// If the download finished but the info is still not cached, an error is shown and nothing
		// is chosen.
		if (LocationInfoCollection.getInstance().get(entry.id) == null) {
			organizer.searchView.showMessage(RsLocale.translate("Error"));
			return;
		}
		organizer.finish(entry.id, false);
	}

	/**
	 * The chosen place joins the recents and the organizer reports it.
	 */
	private void finish(String locationId, boolean home) {
		// Only non-Home picks not yet in the recents are added, and recentsChanged makes close
		// apply that.
		if (!home && locationId != null && !locationManager.hasRecent(locationId)) {
			locationManager.putToRecentsAndPurgeOld(locationId);
			recentsChanged = true;
		}
		// In select mode the panel stays open, no FinishEvent is sent and geoStateChanged is kept.
		if (selectMode) {
			SelectedEvent event = new SelectedEvent(locationId, home);
			onLocationSelected.dispatch(event);
			return;
		}
		// Read and cleared before close, and close runs before dispatch, so onFinish listeners see
		// the panel gone and changes already applied.
		boolean geoState = geoStateChanged;
		geoStateChanged = false;
		close();
		onFinish.dispatch(new FinishEvent(locationId, home, geoState));
	}

	/**
	 * A touch on the list while the Home row is selected keeps it; re-picks Home when its place
	 * changed under the panel.
	 */
	static void handleHomeSelection(LocationOrganizer organizer, String homeId, boolean selected) {
		// Only acts when the Home row is selected and had a known id.
		if (!selected || homeId == null) {
			return;
		}
		String resolved = organizer.locationManager.resolveHomeId();
		// Home now resolves to another place, so the list is rebuilt to show it.
		if (!homeId.equals(resolved)) {
			organizer.showDefaultList();
		}
	}

	static void moveRecent(LocationOrganizer organizer, int from, int to) {
		// Ignored while detached or while a search or filter is shown; otherwise the whole default
		// list is rebuilt from the manager.
		if (!organizer.isAttached() || organizer.query != null) {
			return;
		}
		organizer.showDefaultList();
	}

	void onItemRemoved(int position) {
		// When the last result row of a search is removed, the empty list gets the not-found
		// message.
		if (searchView.getItems().isEmpty() && query != null) {
			searchView.showMessage(RsLocale.format("Nothing was found for \"{0}\"", query));
		}
	}

	void onHomeFavoriteClick(LocationEntry entry) {
		hideKeyboard();
		Bundle params = new Bundle();
		// The Home row opens the same properties event as the item menu, using Location.ID_HOME
		// rather than the row's id.
		params.putString("locationId", Location.ID_HOME);
		onOpenActivity.dispatch(new LocationOrganizerEvent(9, params));
	}

	/**
	 * Properties open the location properties screen, Remove drops the place from the recents.
	 */
	void showItemMenu(LocationEntry entry) {
		String[] items = new String[]{RsLocale.translate("Properties"), RsLocale.translate("Remove")};
		new AlertDialog.Builder(getContext())
				.setTitle(entry.title)
				.setItems(items, new ItemMenuChoiceListener(this, entry))
				.show();
	}

	void onItemMenuChoice(LocationEntry entry, int which) {
		// Index 0 is "Properties"; any other index takes the Remove path.
		if (which == 0) {
			Bundle params = new Bundle();
			params.putString("locationId", entry.locationId);
			onOpenActivity.dispatch(new LocationOrganizerEvent(9, params));
			return;
		}
		// recentsChanged makes close apply the removal.
		locationManager.removeRecent(entry.locationId);
		recentsChanged = true;
		showDefaultList();
	}

	public void onLocationPropertiesResult(int resultCode, Intent data) {
		// The list is rebuilt only when the default list is showing, so search results stay.
		if (isAttached() && query == null) {
			showDefaultList();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the system location settings: request the place if location is now on,
		// otherwise just drop the progress.
		if (requestCode == REQUEST_ENABLE_GEOLOCATION) {
			if (locationManager.isAndroidGeoLocationEnabled()) {
				requestLocation();
			}
			else {
				hideProgress();
			}
			return;
		}
		if (requestCode == REQUEST_APP_SETTINGS) {
			// Reruns the permission listener with a null event, as if the location button was
			// pressed again.
			new LocationPermissionListener(this).onEvent(null);
		}
	}

	public void onPermissionResult(int requestCode, boolean granted) {
		// A denied permission only hides the progress.
		if (!granted) {
			hideProgress();
			return;
		}
		if (!locationManager.isAndroidGeoLocationEnabled()) {
			promptEnableGeolocation();
		}
		else {
			requestLocation();
		}
	}

	void openAppSettings() {
		// Opens the details settings page of this app's own package.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
		host.startActivityForResult(intent, REQUEST_APP_SETTINGS);
	}

	void promptEnableGeolocation() {
		host.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GEOLOCATION);
	}

	/**
	 * Turns GPS Home on and asks the monitor for the place; GeoLocationRequestListener shows it.
	 */
	void requestLocation() {
		// Turning GPS Home on here is recorded for FinishEvent.extra.
		if (!locationManager.isGeoLocationEnabled()) {
			locationManager.setGeoLocationEnabled(true);
			geoStateChanged = true;
		}
		List<LocationEntry> items = searchView.getItems();
		// Row 0 is marked loading only when it is the Home row, meaning the default list is shown.
		if (!items.isEmpty() && items.get(0).current) {
			items.get(0).loading = true;
			searchView.updateItem(0);
		}
		progressView.setVisibility(View.VISIBLE);
		// The cast requires the manager's monitor to be a GoogleGeoLocationMonitor and throws
		// ClassCastException otherwise.
		LocationRequestTask task = new LocationRequestTask((GoogleGeoLocationMonitor) locationManager.getGeoLocationMonitor());
		task.onFinishSignal.add(new GeoLocationRequestListener(this));
		task.start();
	}

	void refresh() {
		// Search results are left as they are; only the default list is rebuilt.
		if (query == null) {
			showDefaultList();
		}
	}

	void onBackClick() {
		onBackPressed();
	}

	/**
	 * Back leaves the search first, then closes the panel.
	 */
	public boolean onBackPressed() {
		// Returns false when not open so the host handles Back; in picker use that is always the
		// case.
		if (!isOpen()) {
			return false;
		}
		// The first Back leaves the search and a second one closes the panel.
		if (query != null) {
			searchView.clearResults();
			showDefaultList();
			return true;
		}
		close();
		return true;
	}

	public void saveState(Bundle outState) {
		// Only the query is saved; on restore, setSearchText runs the search again.
		if (query != null) {
			outState.putString("organizerQuery", query);
		}
	}

	public void restoreState(Bundle state) {
		// Before attach there is no view to type into, so the state waits for attach.
		if (!isAttached()) {
			pendingState = state;
			return;
		}
		String saved = state.getString("organizerQuery");
		if (saved != null) {
			setSearchText(saved);
		}
	}

	/**
	 * Runs the server search for the query typed last, unless a newer keystroke cancelled it.
	 */
	class SearchRunnable implements Runnable {
		boolean cancelled;

		@Override
		public void run() {
			// Checked at run time, since the organizer may have been destroyed, detached or given
			// a new query after this was posted.
			if (cancelled || isDestroyed || pendingQuery == null || !isAttached()) {
				return;
			}
			startSearch(pendingQuery);
		}
	}

	/**
	 * Sent on onFinish: action is the chosen id, value tells Home was chosen, extra that the GPS
	 * state changed.
	 */
	public static class FinishEvent extends Event {
		public final String action;
		public final boolean value;
		public final boolean extra;

		public FinishEvent(String action, boolean value, boolean extra) {
			super("finish");
			this.action = action;
			this.value = value;
			this.extra = extra;
		}
	}

	/**
	 * Sent on onLocationSelected in select mode.
	 */
	public static class SelectedEvent extends Event {
		public final String locationId;
		public final boolean home;

		public SelectedEvent(String locationId, boolean home) {
			super("selected");
			this.locationId = locationId;
			this.home = home;
		}
	}
}
