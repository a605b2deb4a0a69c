/*
 * One-shot handler for the location control's action: on the first event it detaches itself from
 * the control and drops the guide's reference to that control.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LocationButtonListener implements EventListener {

    final InitialLocationSearchGuide guide;

    LocationButtonListener(InitialLocationSearchGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onEvent(Event event) {
        AppLog.debug("onLocationButtonAction()");
        guide.locationControl.onAction.removeListener(guide.locationButtonListener);
        guide.locationControl = null;
    }
}
