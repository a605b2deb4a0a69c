/*
 * Builds the properties screen for one place in code and writes every edit straight to the place's
 * LocationInfo or to the LocationManager, then calls refreshViews to redraw the screen and set the
 * activity result again. The place id comes from the host intent, falling back to the selected
 * place, and every lookup goes through resolveLocationInfo. The dialogs, the landscape picker and
 * a landscape manifest load report back through listener classes that call these package-private
 * methods. manifestLoadTask allows only one load at a time and is cancelled in onBeforeDestroy.
 */
package yo.host.ui.location.properties;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.RsLocale;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.ui.BaseFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.weather.WeatherPropertiesFragment;
import yo.lib.android.view.YoSwitch;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManifestLoadTask;

/**
 * Properties of one place (the "locationId" extra): its name, its landscape, a fixed season and
 * its weather providers and station (WeatherPropertiesFragment below). The result tells the
 * caller whether the place was renamed.
 */
public class LocationPropertiesFragment extends BaseFragment {
	/**
	 * Matched in onActivityResult to pick out the landscape picker's answer.
	 */
	private static final int REQUEST_LANDSCAPE = 1;

	View rootView;
	YoSwitch geoSwitch;
	TextView landscapeNameView;
	private TextView nameView;
	private TextView seasonView;
	AlertDialog dialog;
	/**
	 * Keeps getLandscapeTitle from starting a second load; within this class, only onBeforeDestroy
	 * sets it back to null.
	 */
	Task2 manifestLoadTask;
	final EventListener manifestSignalListener = new WeatherTaskListener(this);
	boolean reloadPending;
	boolean renamed;
	private String locationId;
	private LocationManager locationManager;

	public LocationPropertiesFragment() {
		setTag("LocationPropertiesFragment");
	}

	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		locationManager = AppHost.getInstance().getModel().getLocationManager();
		locationId = getHostIntent().getStringExtra("locationId");
		if (locationId == null) {
			// Without the extra, the screen edits the selected place.
			locationId = locationManager.getSelectedId();
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		rootView = root;
		nameView = new TextView(getActivity());
		nameView.setOnClickListener(new RenameClickListener(this));
		root.addView(nameView);
		landscapeNameView = new TextView(getActivity());
		landscapeNameView.setOnClickListener(new ActionClickListener(this));
		root.addView(landscapeNameView);
		geoSwitch = new YoSwitch(getActivity());
		geoSwitch.setId(R.id.use_current);
		geoSwitch.setText(RsLocale.translate("Season"));
		root.addView(geoSwitch);
		seasonView = new TextView(getActivity());
		root.addView(seasonView);
		View weatherSection = new LinearLayout(getActivity());
		weatherSection.setId(R.id.weather_section);
		root.addView(weatherSection);
		// Filled once here, so the views show the current state before any listener is attached.
		refreshViews();
		// Set before the listener is added, so the starting value does not open the season dialog.
		geoSwitch.setChecked(resolveLocationInfo().getSeasonId() != null);
		geoSwitch.setOnCheckedChangeListener(new SeasonSwitchListener(this));
		reloadPending = true;
		// reloadPending is set before the post, so the deferred runnable finds it true when it
		// runs.
		root.post(new DeferredUpdateRunnable(this));
		return root;
	}

	/**
	 * The city of the place; for Home the city GPS found.
	 */
	LocationInfo resolveLocationInfo() {
		return LocationInfoCollection.getInstance().get(locationManager.resolveCityId(locationManager.resolveId(locationId)));
	}

	boolean isGeoLocation() {
		return Location.ID_HOME.equals(locationId) && locationManager.isGeoLocationEnabled();
	}

	/**
	 * The screen still has its activity; then the views show the current state.
	 */
	boolean isHostReady() {
		boolean ready = getActivity() != null && rootView != null;
		if (ready) {
			refreshViews();
		}
		return ready;
	}

	void refreshViews() {
		LocationInfo info = resolveLocationInfo();
		// Home with GPS on shows a translated label instead of the city's name.
		nameView.setText(isGeoLocation() ? RsLocale.translate("Current Location") : info.getName());
		landscapeNameView.setText(getLandscapeTitle());
		String seasonId = info.getSeasonId();
		// A known season id shows its mapped name and an unknown one shows the raw id; with no
		// season, the line is emptied and hidden.
		seasonView.setText(seasonId == null ? "" : RsLocale.translate(SeasonMap.SEASON_NAMES.containsKey(seasonId) ? SeasonMap.SEASON_NAMES.get(seasonId) : seasonId));
		seasonView.setVisibility(seasonId == null ? View.GONE : View.VISIBLE);
		// Every redraw also sets the activity result again, so the caller gets the latest renamed
		// flag.
		setResult();
	}

	/**
	 * The landscape's name from its manifest; a manifest not loaded yet is loaded and the name
	 * shown when it comes (WeatherTaskListener).
	 */
	String getLandscapeTitle() {
		String landscapeId = resolveLocationInfo().resolveLandscapeId();
		LandscapeInfo landscapeInfo = landscapeId == null ? null : LandscapeInfoCollection.geti().get(landscapeId);
		if (landscapeInfo != null && landscapeInfo.hasManifest()) {
			return landscapeInfo.getManifest().getName();
		}
		// A place without a landscape id also gets the placeholder below, and no load is started
		// for it.
		if (landscapeId != null && manifestLoadTask == null) {
			manifestLoadTask = new LandscapeManifestLoadTask(landscapeId);
			manifestLoadTask.onFinishSignal.add(manifestSignalListener);
			manifestLoadTask.start();
		}
		return RsLocale.translate("Landscape");
	}

	void showLandscapeSelector() {
		Intent intent = new Intent(getActivity(), LandscapeOrganizerActivity.class);
		intent.putExtra("locationId", locationId);
		intent.putExtra("extra_landscape_selection_mode", true);
		intent.putExtra("selectedLandscapeId", resolveLocationInfo().getLandscapeId());
		startActivityForResult(intent, REQUEST_LANDSCAPE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data changes nothing; a result that has no landscape id still redraws the views.
		if (requestCode == REQUEST_LANDSCAPE && data != null) {
			String landscapeId = data.getStringExtra("selectedLandscapeId");
			if (landscapeId != null) {
				LocationInfo info = resolveLocationInfo();
				info.setLandscapeId(landscapeId);
				info.apply();
			}
			refreshViews();
		}
	}

	/**
	 * A fixed season turned on asks which season; turned off, the climate decides again.
	 */
	void setSeasonOverride(boolean override) {
		if (override) {
			// The names are built in SEASONS order, so the index that SeasonChoiceListener
			// receives can go to setSeason unchanged.
			String[] names = new String[SeasonMap.SEASONS.size()];
			for (int i = 0; i < names.length; i++) {
				String id = SeasonMap.SEASONS.get(i);
				names[i] = RsLocale.translate(SeasonMap.SEASON_NAMES.containsKey(id) ? SeasonMap.SEASON_NAMES.get(id) : id);
			}
			// -1 means no season is preselected when the dialog opens.
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(RsLocale.translate("Season"))
					.setSingleChoiceItems(names, -1, new SeasonChoiceListener(this))
					.setOnCancelListener(new UseCurrentCancelListener(this))
					.create();
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.show();
			return;
		}
		LocationInfo info = resolveLocationInfo();
		// A null season id hands the choice back to the climate.
		info.setSeasonId(null);
		info.apply();
		refreshViews();
	}

	void setSeason(int index) {
		LocationInfo info = resolveLocationInfo();
		// The index must be within SEASONS; a value outside it throws from get.
		info.setSeasonId(SeasonMap.SEASONS.get(index));
		info.apply();
		refreshViews();
	}

	/**
	 * Home follows GPS again after the user left a fixed Home.
	 */
	void enableCurrentLocation() {
		// Does nothing unless the place is Home and GPS is currently off.
		if (!Location.ID_HOME.equals(locationId) || locationManager.isGeoLocationEnabled()) {
			return;
		}
		locationManager.setGeoLocationEnabled(true);
		locationManager.apply();
		refreshViews();
	}

	void showRenameDialog() {
		LocationInfo info = resolveLocationInfo();
		EditText nameField = new EditText(getActivity());
		nameField.setText(info.getName());
		nameField.setSelection(nameField.length());
		nameField.setOnFocusChangeListener(new FocusChangeListener(this));
		// Save gets no listener here; NameDialogShowListener receives the dialog, the field and
		// the info when the dialog shows.
		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(RsLocale.translate("Rename"))
				.setView(nameField)
				.setPositiveButton(RsLocale.translate("Save"), null)
				.setNegativeButton(RsLocale.translate("Cancel"), new IgnoreClickListener(this))
				.create();
		dialog.setOnShowListener(new NameDialogShowListener(this, dialog, nameField, info));
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.show();
	}

	/**
	 * The weather providers of this place, shown by the weather settings screen's own fragment.
	 */
	void updateWeatherSection() {
		WeatherPropertiesFragment fragment = new WeatherPropertiesFragment();
		Bundle args = new Bundle();
		args.putString("extra_location_id", locationId);
		fragment.setArguments(args);
		// replace swaps out any fragment already in the section, so repeated calls do not stack;
		// commitAllowingStateLoss lets the change go through after the state has been saved.
		getChildFragmentManager().beginTransaction().replace(R.id.weather_section, fragment).commitAllowingStateLoss();
	}

	private void setResult() {
		Intent data = new Intent();
		data.putExtra("locationId", locationId);
		data.putExtra("renamed", renamed);
		// RESULT_OK is set on every redraw, even when nothing changed, and getActivity must be
		// non-null here.
		getActivity().setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onBeforeDestroy() {
		if (manifestLoadTask != null) {
			// The listener is removed before cancel, so nothing the task signals afterwards
			// reaches this fragment.
			manifestLoadTask.onFinishSignal.removeListener(manifestSignalListener);
			manifestLoadTask.cancel();
			manifestLoadTask = null;
		}
	}
}
