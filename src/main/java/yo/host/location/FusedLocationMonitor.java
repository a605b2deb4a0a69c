/*
 * Picks the fused provider or the platform LocationManager once, at construction, and every later
 * call branches on that choice. requestUpdates answers with a one-off last-known fix through a
 * Task in either mode. startUpdates begins periodic updates, after a settings check in fused mode,
 * and stopUpdates removes them. Fixes from both paths go through onLocationReceived, which stores
 * the fix, fires the shared signal and hands it to the base class.
 */
package yo.host.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

import app.runtime.event.Signal;
import yo.lib.model.location.LocationManager;

/**
 * Geo location over the fused location provider of Google Play services. Where Play services are
 * missing, fixes come from the platform's network and GPS providers instead.
 */
public class FusedLocationMonitor extends GoogleGeoLocationMonitor {
	/**
	 * 15 × 60 × 1000 = 900000 ms; the update interval for both the fused and the platform
	 * requests.
	 */
	private static final long UPDATE_INTERVAL_MS = 15 * 60 * 1000L;

	FusedLocationProviderClient fusedClient;
	LocationRequest locationRequest;
	LocationCallback locationCallback = new LocationResultCallback(this);
	OnFailureListener failureListener = new LocationUpdateFailureListener(this);
	Task<Location> lastLocationTask;
	Task<Void> settingsTask;
	boolean updatesRequested;
	private final boolean playServices;
	private final LocationListener platformListener = new PlatformLocationListener(this);

	public FusedLocationMonitor(LocationManager locationManager, Context context) {
		super(locationManager, context);
		// Checked only here; fusedClient and locationRequest stay null when this is false, and
		// every method tests playServices before it touches them.
		playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		if (playServices) {
			fusedClient = LocationServices.getFusedLocationProviderClient(context);
			locationRequest = LocationRequest.create()
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
					.setInterval(UPDATE_INTERVAL_MS);
		}
	}

	private boolean hasPermission() {
		// Below API 23 permissions are granted at install, so only newer releases are checked;
		// fine or coarse access is enough.
		return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				|| context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
	}

	private android.location.LocationManager platform() {
		return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public Signal getLastGeoLocationChangeSignal() {
		return eventDispatcher;
	}

	/**
	 * A watcher or request came: the last known fix answers it first, one lookup at a time, on the
	 * main thread (from the platform's providers where Play services are missing).
	 */
	@Override
	protected void requestUpdates() {
		// Returns without doing anything when permission is missing or while lastLocationTask is
		// non-null, so a second request starts no second lookup.
		if (!hasPermission() || lastLocationTask != null) return;
		// Tasks.call wraps LastKnownLocation in a Task<Location>, so both modes reach
		// LastLocationListener the same way.
		lastLocationTask = playServices ? fusedClient.getLastLocation() : Tasks.call(new LastKnownLocation(this));
		lastLocationTask.addOnCompleteListener(new LastLocationListener(this));
	}

	@Override
	protected void startUpdates() {
		if (updatesRequested || !hasPermission()) return;
		// In fused mode nothing is requested here: the settings check's listeners take over, and
		// this returns before touching updatesRequested.
		if (playServices) {
			LocationSettingsRequest request = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
			Task<LocationSettingsResponse> check = LocationServices.getSettingsClient(context).checkLocationSettings(request);
			check.addOnSuccessListener(new LocationSettingsSuccessListener(this));
			check.addOnFailureListener(new LocationFailureListener(this));
			return;
		}
		// Set before the loop, so stopUpdates removes the listener even when no provider is
		// enabled.
		updatesRequested = true;
		// One registration per enabled provider with a minimum distance of 0, so only the interval
		// limits fixes; all share platformListener and arrive on the main looper.
		for (String provider : platform().getProviders(true)) {
			platform().requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, platformListener, Looper.getMainLooper());
		}
		requestUpdates();
	}

	@Override
	protected void stopUpdates() {
		if (!updatesRequested) return;
		updatesRequested = false;
		// One removeUpdates call drops platformListener from every provider it was registered
		// with.
		if (playServices) {
			fusedClient.removeLocationUpdates(locationCallback);
		} else {
			platform().removeUpdates(platformListener);
		}
	}

	void beginTracking() {
		startUpdates();
	}

	void stopTracking() {
		stopUpdates();
	}

	/**
	 * A new fix: kept, announced, and checked against the known location info.
	 */
	void onLocationReceived(Location location) {
		if (disposed) return;
		androidLocation = location;
		// The fix is stored before the signal fires, so listeners that read androidLocation see
		// the new value.
		eventDispatcher.dispatch(null);
		onLocationUpdate(location);
	}

	@Override
	public void dispose() {
		stopUpdates();
		super.dispose();
	}

	/**
	 * The newest last known fix of the platform providers.
	 */
	static class LastKnownLocation implements Callable<Location> {
		final FusedLocationMonitor monitor;

		LastKnownLocation(FusedLocationMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public Location call() {
			Location last = null;
			for (String provider : monitor.platform().getProviders(true)) {
				Location l = monitor.platform().getLastKnownLocation(provider);
				// Keeps the fix with the newest getTime: GPS at 1000 and network at 2000 gives the
				// network fix. Returns null when no enabled provider has a fix.
				if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
			}
			return last;
		}
	}

	/**
	 * Fixes from the platform providers.
	 */
	static class PlatformLocationListener implements LocationListener {
		final FusedLocationMonitor monitor;

		PlatformLocationListener(FusedLocationMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void onLocationChanged(Location location) {
			monitor.onLocationReceived(location);
		}

		/**
		 * Status and provider changes are not acted on; only onLocationChanged forwards anything.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
