package yo.host.ui.location.organizer;

import android.view.MotionEvent;
import android.view.View;

class LocationTouchListener implements View.OnTouchListener {
    final LocationOrganizer organizer;


    LocationTouchListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(this.organizer.touchLocked) {
            // The touch is never consumed, so normal scrolling and clicks still happen.
            return false;
        } else {
            // Each unlocked touch passes the current home id and selected flag to
            // handleHomeSelection.
            LocationOrganizer.handleHomeSelection(this.organizer, this.organizer.homeLocationId, this.organizer.homeSelected);
            return false;
        }
    }
}
