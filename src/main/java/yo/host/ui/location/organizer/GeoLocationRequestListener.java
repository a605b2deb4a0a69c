package yo.host.ui.location.organizer;

import android.widget.Toast;

import java.util.List;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.task.composite.TaskEvent;
import yo.host.location.LocationRequestTask;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

class GeoLocationRequestListener implements EventListener {
    final LocationOrganizer organizer;


    GeoLocationRequestListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // The event must come from a LocationRequestTask; any other task fails this cast.
        LocationRequestTask task = (LocationRequestTask)((TaskEvent)event).getTask();
        LocationInfo info = task.locationInfo;
        String locationId;
        if(info == null) {
            locationId = null;
        } else {
            locationId = info.getId();
        }

        LocationOrganizer.logDebug(this.organizer, "onGeoLocationRequestFinished: location=%s", new Object[]{locationId});
        if(info != null) {
            this.organizer.locationManager.selectHomeLocation(info);
        }

        List<LocationEntry> items = this.organizer.searchView.getItems();
        LocationEntry entry;
        // Only index 0 is checked, so the current-location entry must be first in the list to be
        // updated.
        if(!items.isEmpty() && items.get(0).current) {
            entry = items.get(0);
        } else {
            entry = null;
        }

        if(entry == null) {
            this.organizer.hideProgress();
        } else {
            if(info != null) {
                entry.title = this.organizer.getLocationPrefix() + info.formatTitle();
                entry.id = info.getId();
                // The home flags are recorded only when the manager's selection is the home id
                // after selectHomeLocation above. The touch and reselect listeners later pass
                // these values to handleHomeSelection.
                if(Location.ID_HOME.equals(this.organizer.locationManager.getSelectedId())) {
                    this.organizer.homeLocationId = entry.id;
                    this.organizer.homeSelected = true;
                }
            } else if(task.getError() != null) {
                Toast.makeText(this.organizer.host.getActivity(), RsLocale.translate("Network error, location information is not accessible. Because of this, the location cannot be selected now."), Toast.LENGTH_LONG).show();
            }

            this.organizer.hideProgress();
            entry.loading = false;
            // Redraws row 0 after its title, id and loading flag have changed.
            this.organizer.searchView.updateItem(0);
        }

    }
}
