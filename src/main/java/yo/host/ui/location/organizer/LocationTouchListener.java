package yo.host.ui.location.organizer;

import android.view.MotionEvent;
import android.view.View;

class LocationTouchListener implements View.OnTouchListener {
    final LocationOrganizer fragment;


    LocationTouchListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(this.fragment.touchLocked) {
            // The touch is never consumed, so normal scrolling and clicks still happen.
            return false;
        } else {
            // Each unlocked touch passes the current home id and selected flag to
            // handleHomeSelection.
            LocationOrganizer.handleHomeSelection(this.fragment, this.fragment.homeLocationId, this.fragment.homeSelected);
            return false;
        }
    }
}
