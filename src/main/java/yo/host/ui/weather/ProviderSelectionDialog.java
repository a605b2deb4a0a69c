/*
 * Builds and shows a forecast provider picker for one location and reports through changeEvent
 * when the picker is dismissed. The constructor fixes the ids: "" for Default first, then "nws"
 * for US locations, then the normal or debug forecast provider list. showDialog rebuilds the rows,
 * preselects one and may show a location-only switch. Row taps store selectedProviderId and
 * dismiss the dialog, while the switch calls applyProviderChoice, which needs the adapter that
 * showDialog created. Listeners read getSelectedProviderId, where "" means Default.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;

public class ProviderSelectionDialog {

    /**
     * Order is shared by indexOf lookups and adapter positions, and index 0 is the Default row.
     */
    private final List<String> providerIds;
    private LocationInfo locationInfo;
    private final LocationManager locationManager;
    private String selectedProviderId;
    private List<ProviderItem> providerItems;
    private ProviderAdapter adapter;
    /**
     * Held weakly so this object does not keep the activity alive. showDialog dereferences it
     * without a check.
     */
    private WeakReference<Activity> activityRef;
    private Map<String, ProviderAdapter.ProviderWeather> weatherByProvider;
    /**
     * The provider whose name is shown as the Default row's summary.
     */
    private final String providerId;
    private boolean isHome;
    private boolean showLocationSwitch;
    private ListView providerList;
    Dialog dialog;
    /**
     * Starting state of the switch. applyProviderChoice sets it to the switch's checked state.
     */
    private boolean useCurrentLocation;
    /**
     * The location's own provider. It is read when the switch is turned off and reapplied when the
     * switch is turned back on.
     */
    private String locationProviderId = "";
    private DialogInterface.OnDismissListener dismissListener = new ProviderDialogDismissListener(this);
    public Signal changeEvent = new Signal();

    public ProviderSelectionDialog(Activity context, boolean isHome, LocationInfo location, String providerId) {
        this.activityRef = new WeakReference<Activity>(context);
        this.isHome = isHome;
        locationInfo = location;
        this.providerId = providerId;

        locationManager = AppHost.getInstance().getModel().getLocationManager();

        providerIds = new ArrayList<String>();
        // The empty id is the Default row and must stay at index 0.
        providerIds.add("");
        String[] list = WeatherManager.FORECAST_PROVIDERS;
        if (AppLog.debugEnabled) {
            list = WeatherManager.DEBUG_FORECAST_PROVIDERS;
        }
        // "nws" sits right after Default, and only for US locations.
        if (location.isUsa()) {
            providerIds.add("nws");
        }
        providerIds.addAll(Arrays.asList(list));
        providerItems = new ArrayList<ProviderItem>();
    }

    public String getSelectedProviderId() {
        return selectedProviderId;
    }

    /**
     * The parameter picks the preselected row and is separate from the field of the same name,
     * which only feeds the Default summary. For example, "nws" on a US location gives index 1, and
     * "" gives 0.
     */
    public void showDialog(String providerId) {
        providerItems.clear();
        for (int i = 0; i < providerIds.size(); i++) {
            String id = providerIds.get(i);
            ProviderItem item = new ProviderItem();
            item.providerId = id;

            item.title = WeatherManager.getProviderName(id);
            if (i == 0) {
                item.title = RsLocale.translate("Default");
                item.summary = WeatherManager.getForecastProviderName(this.providerId);
            }
            providerItems.add(item);
        }

        // A new map is built on every call and handed to the adapter, with weather display turned
        // off.
        weatherByProvider = new HashMap<String, ProviderAdapter.ProviderWeather>();

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        String title = RsLocale.translate("Weather forecast");
        // The location name goes into the title only when the switch that would show it is hidden.
        if (!showLocationSwitch) {
            if (isHome) {
                title = RsLocale.translate("Home") + " (" + locationInfo.getName() + ")";
            } else {
                title = locationInfo.getName() + " - " + title;
            }
        }
        builder.setTitle(title);


        int index = providerIds.indexOf(providerId);
        if ("".equals(providerId)) {
            index = 0;
        }
        ProviderAdapter adapter = new ProviderAdapter(activityRef.get(), providerItems, index, weatherByProvider);
        adapter.setShowWeather(false);

        LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.current_provider_dialog, null, false);

        providerList = (ListView) content.findViewById(R.id.list);
        providerList.setOnItemClickListener(new ProviderDialogItemClickListener(this));
        providerList.setAdapter(adapter);

        Switch location = (Switch) content.findViewById(R.id.current_location);
        location.setChecked(useCurrentLocation);
        if (showLocationSwitch) {
            String locationName = locationInfo.getName();
            location.setText(RsLocale.format("For \"{0}\" only", isHome ? RsLocale.translate("Home") + " (" + locationInfo.getName() + ")" : locationName));
            location.setOnCheckedChangeListener(new LocationOnlyCheckedListener(this));
        }
        else
        {
            location.setVisibility(View.GONE);
        }
        builder.setView(content);
        dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();

        // Stored last. applyProviderChoice and selectProviderAt read it, so both need showDialog
        // to have run.
        this.adapter = adapter;
    }

    /**
     * With remember true (switch off), takes the global forecast provider and stores the
     * location's own provider in locationProviderId, using the geo location when this is the home
     * location. With remember false, takes that stored id. A null becomes "", the Default row; for
     * example, a null global provider selects index 0. The method then refreshes the Default
     * summary and moves the adapter selection.
     */
    void applyProviderChoice(boolean remember) {
        useCurrentLocation = !remember;
        String id;
        if (remember) {
            id = WeatherManager.geti().getForecastProviderId();
            selectedProviderId = id;
            if (isHome) {
                locationProviderId = locationManager.getGeoLocationInfo().getForecastProviderId();
            } else {
                locationProviderId = locationInfo.getForecastProviderId();
            }
        } else {
            id = locationProviderId;
        }
        selectedProviderId = id;
        if (selectedProviderId == null) {
            selectedProviderId = "";
            id = "";
        }
        int index = providerIds.indexOf(id);
        if ("".equals(id)) {
            index = 0;
        }
        ProviderItem defaultItem = (ProviderItem) adapter.getItem(0);
        defaultItem.summary = WeatherManager.getForecastProviderName(providerId);
        adapter.setSelectedPosition(index);
    }

    /**
     * Stores the tapped row's id, which is "" for the Default row. The caller is responsible for
     * dismissing the dialog.
     */
    void selectProviderAt(int position) {
        String id = ((ProviderItem) adapter.getItem(position)).providerId;
        selectedProviderId = id;
    }

    public void dispose() {
    }

    /**
     * Does nothing if showDialog has not run yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
