/*
 * On each event, reads the location manager's fixed home id and calls the guide's onHomeSelected()
 * only when an id is set.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.AppHost;

class HomeIdListener implements EventListener {
	final InitialLocationSearchGuide owner;

	HomeIdListener(InitialLocationSearchGuide owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		String homeId = AppHost.getInstance().getModel().getLocationManager().getFixedHomeId();
		if (homeId == null) return;
		owner.onHomeSelected();
	}
}
