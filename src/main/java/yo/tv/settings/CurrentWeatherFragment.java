/*
 * Lets the user pick the current-weather provider from a TV radio list, where each row shows that
 * provider's temperature and icon for the selected location. onCreateActions builds one row per
 * provider, and onStart launches a group of parallel weather loads whose finish listeners redraw
 * rows through updateProviderAction. onStop cancels the group and commits a changed choice. A back
 * press goes through hasPendingChanges, which may first offer the "foreca" forecast and then ask
 * whether to apply the choice for this location. Those dialogs use listener classes that call back
 * into this fragment's package-private members.
 */
package yo.tv.settings;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;

import astro.SunMoonTracker;
import app.locale.RsLocale;
import app.runtime.event.EventListener;
import app.task.composite.CompositeTask;

import java.util.ArrayList;
import java.util.List;

import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.ProviderListController;
import yo.host.ui.weather.ProviderAdapter;
import yo.host.ui.weather.WeatherSettingsController;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;

public class CurrentWeatherFragment extends BaseSettingsFragment {
	/**
	 * Bound to the selected location in onCreate; supplies the location info and receives every
	 * saved choice.
	 */
	WeatherSettingsController settings;
	/**
	 * Set in onCreateActions to the current provider id when a row matches it, and compared with
	 * selectedProviderId to detect a change.
	 */
	@NonNull
	private String initialProviderId;
	/**
	 * Updated on each row click; null stands for the default provider, whose item id is the empty
	 * string.
	 */
	@NonNull
	private String selectedProviderId;
	private SunMoonTracker positionHelper;
	private boolean isDayTime;
	private WeatherIconPicker iconPicker;
    /**
     * Shared with GroupFinishListener, which removes this listener from loadGroup when the group
     * ends.
     */
    EventListener groupFinishListener = new GroupFinishListener(this);
	private EventListener taskFinishListener = new TaskFinishListener(this);
    List<ProviderItem> providers;
	/**
	 * Non-null only while a load is running; it blocks a second concurrent load and is cancelled
	 * in onStop.
	 */
	CompositeTask loadGroup;
	/**
	 * Set in onStop and cleared in onStart; TaskFinishListener drops results while it is true.
	 */
	boolean stopped;
	/**
	 * Index of the checked row, used by the use-provider dialog to name the provider.
	 */
	private int selectedIndex;
	/**
	 * Set by the forecast offer's Yes button; it makes saveSelection(true) also call
	 * clearProviderId for "forecast".
	 */
	boolean forecastChosen;
	/**
	 * Read by shouldOfferForecast; cancelling the forecast dialog sets it to true again.
	 */
	boolean forecastPromptEnabled = true;

	/**
	 * Yes saves with clearProviderId applied and No saves without it; both then leave the screen.
	 */
	private void showUseProviderDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setMessage(RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?", providers.get(selectedIndex).title, settings.getLocationInfo().getName()));
		dlg.setPositiveButton(RsLocale.translate("Yes"), new UseProviderListener(this));
		dlg.setNegativeButton(RsLocale.translate("No"), new KeepProviderListener(this));
		dlg.create().show();
	}

	private void showForecastDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setMessage(RsLocale.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getProviderName("foreca")));
		dlg.setPositiveButton(RsLocale.translate("Yes"), new AddForecaListener(this));
		dlg.setNegativeButton(RsLocale.translate("No"), new SkipForecaListener(this));
		dlg.setOnCancelListener(new ForecastCancelListener(this));
		dlg.create().show();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The controller and icon picker must exist before super.onCreate, because the leanback
		// base calls onCreateActions from there and that reads the providers.
		this.settings = new WeatherSettingsController();
		this.settings.setLocationIdFromSelected();
		this.iconPicker = new WeatherIconPicker();
		this.isDayTime = isNightAt(TimeUtil.now(), this.settings.getLocationInfo());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

		// Row ids equal list indexes, and onGuidedActionClicked and updateProviderAction both rely
		// on that to find the item.
		List<ProviderItem> providers = ProviderListController.buildProviderItems(WeatherManager.geti().getDefaultProviderId("current"));
        ProviderItem item;
		GuidedAction action;
		int i;
		String providerId = WeatherManager.geti().getCurrentProviderId();
		// A null current provider means the default item, whose id is the empty string, so it is
		// mapped to "" to match that row.
		if (providerId == null) {
			providerId = "";
			
		}
		for (i = 0; i < providers.size(); i++) {
		    item = providers.get(i);
			// The summary goes in parentheses after the title, e.g. title "X" with summary
			// "default" gives "X ( default )".
			String description = item.summary == null ? "" : " ( " + item.summary.toString() + " )";
			String title = item.title + description;
			action = new GuidedAction.Builder(getActivity()).id(i).title(title).checkSetId(1).description("").build();
			if (item.providerId.equals(providerId)) {
				this.initialProviderId = providerId;
				this.selectedProviderId = this.initialProviderId;
                this.selectedIndex = i;
				action.setChecked(true);
			}
			// Every row shows a progress drawable until updateProviderAction replaces it with the
			// weather icon.
			action.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.progress_drawable));
		    actions.add(action);
		}
		this.providers = providers;

		super.onCreateActions(actions, savedInstanceState);
	}

	@Override
	@NonNull
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = RsLocale.translate("Current weather");
		String description = null;
		Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
		String breadcrumb = getString(R.string.app_name);

		return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
	}


	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		long id = action.getId();
		int index = (int) id;
		ProviderItem item = this.providers.get(index);
		String providerId = item.providerId;
        // The default item's empty id is stored as null; sameProvider treats null and "" as equal.
        this.selectedProviderId = "".equals(providerId) ? null : providerId;
        this.selectedIndex = index;
        super.onGuidedActionClicked(action);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.stopped = false;
		loadAllProviders();
	}

	@Override
	public void onStop() {
		// Compares by value, treating null and the empty id as the same default provider.
		if (!sameProvider(this.initialProviderId, this.selectedProviderId)) {
			this.settings.onGlobalProviderSelected(this.selectedProviderId, "current");
			this.settings.applyChanges();
		}

		// Cancels outstanding loads and clears the reference, so the next onStart builds a fresh
		// group.
		if(this.loadGroup != null) {
            this.loadGroup.cancel();
			this.loadGroup = null;
		}
		this.stopped = true;
		super.onStop();
	}

	/**
	 * Returns true when the choice was saved and the caller may leave. If the controller already
	 * has a current provider id, it shows the use-provider dialog instead and returns false; that
	 * dialog's buttons do the saving and leaving.
	 */
	final boolean saveOrConfirm() {
		String providerId = this.settings.getCurrentProviderId();
		if (providerId != null) {
			showUseProviderDialog();
			return false;
		}

		saveSelection(false);
		return true;
	}

	private void loadAllProviders() {
		// Skips the call while a previous group is still running.
		if (this.loadGroup != null) return;
		this.loadGroup = new CompositeTask();
		AppHost.getInstance().getModel().refresh();
		for (int i = 0; i < this.providers.size(); i++) {
			ProviderItem item = this.providers.get(i);
			String locationId = this.settings.getLocationInfo().getId();
			WeatherRequest request = new WeatherRequest(locationId, "current");
			String providerId = item.providerId;
			if ("".equals(providerId)) providerId = null;
			request.setProviderId(providerId);
			WeatherCacheEntity entity = WeatherManager.geti().getCache().getEntity(request, false);
			if (entity != null) {
				// Rows whose cached entry is marked updated are drawn at once from the cache,
				// before their load finishes.
				if (entity.isUpdated()) {
					updateProviderAction(i);
				}
			}

			// Every provider still gets a load task, added in "parallel" mode, whose finish event
			// redraws its row.
			WeatherLoadTask task = new WeatherLoadTask(request);
			task.onFinishSignal.add(this.taskFinishListener);
			this.loadGroup.add(task, true, "parallel");
		}
		this.loadGroup.onFinishSignal.add(this.groupFinishListener);
		this.loadGroup.start();
	}

	private boolean shouldOfferForecast() {
		// Returns true only if the prompt is enabled, the chosen provider is "foreca" or
		// "foreca-nowcasting", and the global forecast provider is not already "foreca".
		if (!this.forecastPromptEnabled) {
            return false;
        }
		if (("foreca".equals(this.selectedProviderId) || "foreca-nowcasting".equals(this.selectedProviderId))) {
			if (!"foreca".equals(WeatherManager.geti().getForecastProviderId())) return true;
		}
		return false;
	}

	@Override
	public boolean hasPendingChanges() {
		if (!sameProvider(this.initialProviderId, this.selectedProviderId)) {
			if (shouldOfferForecast()) {
				showForecastDialog();
				return true;
			}
			if (!saveOrConfirm()) return true;
		}

		return false;
	}

	private static boolean sameProvider(String a, String b) {
		// Null and "" compare equal: (null, "") gives true and ("foreca", null) gives false.
		if (a == null) a = "";
		if (b == null) b = "";
		return a.equals(b);
	}

	public SunMoonTracker getPositionHelper() {
		// Created on first use and reused for later time queries.
		if (this.positionHelper == null) {
			this.positionHelper = new SunMoonTracker();
		}
		return this.positionHelper;
	}

	/**
	 * With apply, marks per-location current (and forecast if chosen) providers via clearProviderId
	 * before selecting globally.
	 */
	void saveSelection(boolean apply) {
		String providerId = this.selectedProviderId;
		if (apply) {
			this.settings.clearProviderId("current");
			if (this.forecastChosen) {
				this.settings.clearProviderId("forecast");
			}
		}
		this.settings.onGlobalProviderSelected(providerId, "current");
	}

	public boolean isNightAt(long moment, LocationInfo info) {
		// A moment counts as night when the sun's altitude at the location's earth position is
		// below zero.
		SunMoonTracker positioner = getPositionHelper();
		positioner.setTime(moment);
		return positioner.sunHorizontalAt(info.getEarthPosition()).altitude < 0;
	}

	void updateProviderAction(int providerIndex) {
		// Rebuilds row providerIndex from the cached current weather of its provider. It replaces
		// the action object in a copied list and then sets the whole list, so the view refreshes.
		ProviderItem item = this.providers.get(providerIndex);
		GuidedAction action = getActions().get(providerIndex);
		String providerId = item.providerId;
		String title = item.title;
		String description = "";
		int iconId = 0;
		ProviderAdapter.ProviderWeather rsWeather = new ProviderAdapter.ProviderWeather();
		int baseId = WidgetIconHelper.getIconForStyle(null);
		WeatherCache cache = WeatherManager.geti().getCache();
		LocationInfo info = this.settings.getLocationInfo();
		WeatherRequest request = new WeatherRequest(info.getId(), "current");
		if ("".equals(providerId)) providerId = null;
		request.setProviderId(providerId);
		WeatherCacheEntity entity = cache.getEntity(request, false);
		// Without cached weather the row gets a transparent icon and an empty description.
		if (entity != null && entity.getWeatherModel() != null) {
			MomentWeather weather = ((CurrentWeatherModel) entity.getWeatherModel()).weather;
			rsWeather.temperature = WeatherUtil.formatTemperature(weather, false);
			// The icon id is the widget style's base id plus the offset that the picker returns
			// for this weather and isDayTime.
			iconId = baseId + this.iconPicker.pickForDayTime(weather, this.isDayTime);
			description = WeatherUtil.formatTemperature(weather, true);
		} else {
			iconId = R.drawable.transparent_rect;
		}

		List<GuidedAction> actions = new ArrayList<>(getActions());
	    GuidedAction newAction = new GuidedAction.Builder(getActivity()).id(providerIndex).title(action.getTitle()).checkSetId(1).description(description).build();

        if (iconId > 0) {
			// mutate keeps the tint and alpha off other users of the same drawable. The white
			// SRC_ATOP tint is applied at alpha 0xcc, about 80% opacity.
			Drawable d = ContextCompat.getDrawable(getActivity(), iconId).mutate();
			d.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
			d.setAlpha(0xcc);
			newAction.setIcon(d);
		}

        // The rebuilt action starts unchecked, so the check mark is restored for the selected
        // provider.
        if (sameProvider(item.providerId, this.selectedProviderId)) {
			newAction.setChecked(true);
		}
		actions.set(providerIndex, newAction);
		setActions(actions);
    }
}
