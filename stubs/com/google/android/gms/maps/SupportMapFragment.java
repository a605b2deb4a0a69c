// Stand-in for the Google Maps SDK: a fragment holding a GoogleMap sized like the screen; the map
// is handed to the callback on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Sized to the whole screen, not to the fragment's own view as in the Maps SDK.
			map = new GoogleMap(dm.widthPixels, dm.heightPixels);
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}
}
