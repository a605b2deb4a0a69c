/*
 * Hosts a LocationOrganizer in select mode and ties it to the fragment lifecycle. onCreate builds
 * the organizer and routes its permission requests to requestPermissions, createView registers
 * LocationResultListener for selections, and onResume attaches the organizer to the search view
 * and placeholder once. Speech, geolocation-settings and app-settings results and permission
 * answers are handed back to the organizer.
 */
package yo.host.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.ui.BaseFragment;

import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.location.organizer.LocationOrganizer;
import yo.host.ui.location.organizer.LocationSearchView;
import yo.host.ui.location.organizer.events.PermissionRequestEvent;
import yo.lib.model.location.LocationManager;

public class LocationPickerFragment extends BaseFragment {
    private LocationOrganizer organizer;
    private LocationSearchView searchView;
    private ViewGroup placeholder;

    public LocationPickerFragment() {
        super();
        setTag("LocationPickerFragment");
    }

    /**
     * Called by LocationResultListener just before the activity finishes; empty ids, the home
     * location and ids already among recents are skipped, so only a new non-home id is stored, and
     * apply() persists it.
     */
    void addToRecents(String locationId, boolean home) {
        if (TextUtils.isEmpty(locationId)) return;
        if (home) {
            return;
        }
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        if (locationManager.hasRecent(locationId)) return;

        locationManager.putToRecentsAndPurgeOld(locationId);
        locationManager.apply();
    }

	@Override
	public void onBeforeDestroy() {
		organizer.dispose();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The location settings screen always answers RESULT_CANCELED, so its result goes to the
		// organizer whatever the code.
		if (requestCode == LocationOrganizer.REQUEST_ENABLE_GEOLOCATION) {
			organizer.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
        // 13 is the request code VoiceSearchListener passes to startSpeechRecognition; only the
        // first recognised phrase is used, and a missing or empty list is ignored.
        if (requestCode == 13) {
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches == null || matches.isEmpty()) {
				return;
			}
			String result = matches.get(0);
            organizer.onSpeechResult(result);
        }
        else if (requestCode == LocationOrganizer.REQUEST_APP_SETTINGS) {
	        organizer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizer = new LocationOrganizer(this);
        organizer.setSelectMode(true);
        // The organizer's permission requests are made here, as the main screen makes them.
        organizer.permissionDispatcher.add(e -> requestPermissions(new String[]{((PermissionRequestEvent) e).permission}, ((PermissionRequestEvent) e).mode));
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 0 is PackageManager.PERMISSION_GRANTED; only the first result is checked, and an empty
		// array counts as denied.
		organizer.onPermissionResult(requestCode, grantResults.length != 0 && grantResults[0] == 0);
	}

	@Override
    public void onDestroyView() {
	    // Removing the listener added in createView stops a recreated view from registering a
	    // second LocationResultListener.
	    organizer.onLocationSelected.clear();
	    super.onDestroyView();
    }

	@Override
	public void onResume() {
		super.onResume();
        // onResume runs on every return to the foreground, so this check keeps the organizer from
        // being attached twice.
        if (!organizer.isAttached()){
		    organizer.attach(searchView, placeholder);
	    }
	}

	@Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_picker_fragment, container, false);
        searchView = (LocationSearchView) rootView.findViewById(R.id.search_view_root);
        searchView.init();
        // The placeholder is looked up in the activity rather than rootView, so the hosting
        // activity's layout must contain fragment_placeholder.
        placeholder = (ViewGroup) getActivity().findViewById(R.id.fragment_placeholder);
        organizer.onLocationSelected.add(new LocationResultListener(this));
        return rootView;
    }
}
