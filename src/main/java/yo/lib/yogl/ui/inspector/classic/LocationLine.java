/*
 * Shows the title of the selected location as one text line and refreshes it when the location
 * manager reports a change. Attaching subscribes to the manager and detaching unsubscribes.
 * Refreshes are posted through the host's thread controller.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextView;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class LocationLine extends TabletInspectorLine {
	private TextView myTxt;
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		// Subscribes on every attach, as doDetach unsubscribes on every detach; the view is created
		// only once.
		myHost.getMomentModel().location.getManager().onChange.add(onLocationManagerChange);
		
		if (myTxt != null) return;
		
		myTxt = new TextView(myHost.fontStyle);
		myTxt.align = 0;
	}

	@Override
	public void doDetach() {
		// Removes the subscription made in doAttach.
		myHost.getMomentModel().location.getManager().onChange.remove(onLocationManagerChange);
	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}

	@Override
	public void onSchemeChange() {
		updateColor();
	}

	@Override
	public void update() {
		LocationManager locationManager = myHost.getMomentModel().location.getManager();
		// The selected id passes through resolveId before the lookup in the shared
		// LocationInfoCollection.
		String id = locationManager.resolveId(locationManager.getSelectedId());
		LocationInfoCollection collection = LocationInfoCollection.geti();
		LocationInfo info = collection.get(id);
		// A missing entry throws, naming the id, instead of leaving the old title.
		if (info == null) throw new RuntimeException("info missing for locationId=" + id);
		String name = info.formatTitle();
		myTxt.setText(name);
		updateColor();
	}
	
	private EventListener onLocationManagerChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Runs later on the host's thread controller; the host is invalidated first, then
			// update sets the new title.
			myHost.getThreadController().post(new Runnable() {
				
				@Override
				public void run() {
					myHost.invalidate();
					update();
				}
			});
		}
	};

}
