/*
 * Hands location-info downloads to the app's job scheduler instead of running them in the process:
 * a new fix is stored and a geo-location job is scheduled with its coordinates, isActive reports
 * whether that job is still pending, and stop cancels it.
 */
package yo.host.location;

import android.location.Location;
import android.support.annotation.RequiresApi;

import yo.host.AppHost;

@RequiresApi(api=21)
public class BackgroundLocationInfoDownloader extends LocationMonitor {
	protected Location location;

	@Override
	public void onLocationChanged(Location location, boolean finishIfLocationIsKnown) {
		// A new fix is refused while the scheduled job is pending, so callers must stop it first.
		if(isActive()) throw new IllegalStateException("BackgroundLocationInfoDownloader is pending");
		this.location = location;
		AppHost host = AppHost.getInstance();
		host.getJobsController().scheduleGeoLocationInfoDownload(this.location.getLatitude(), this.location.getLongitude());
	}

	@Override
	public Location getLastLocation() {
		return this.location;
	}

	@Override
	public Location getLocation() {
		return this.location;
	}

	@Override
	public boolean isActive() {
		return AppHost.getInstance().getJobsController().isGeoLocationJobPending();
	}
	
	@Override
	public void stop() {
		AppHost.getInstance().getJobsController().cancelGeoLocationInfoDownload();
	}
}
