/*
 * On any event, passes the adapter's current selected position back into selectItem, so the
 * selection path runs again for the row already marked.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForecastSettingsChangeListener implements EventListener {
    final ProviderSelector providerController;

    ForecastSettingsChangeListener(ProviderSelector providerController) {
        this.providerController = providerController;
    }

    @Override
    public void onEvent(Event e) {
        providerController.selectItem(providerController.adapter.getSelectedPosition());
    }
}
