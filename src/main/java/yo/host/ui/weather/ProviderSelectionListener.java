/*
 * When the adapter reports a change, passes its selected position to the controller's selectItem
 * as a user pick.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProviderSelectionListener implements EventListener {
	final ProviderListController controller;
	ProviderSelectionListener(ProviderListController controller) {
		this.controller = controller;
	}
	@Override
	public void onEvent(Event e) {
		controller.selectItem(controller.adapter.getSelectedPosition());
	}
}
