/*
 * Forwards the position of a tapped forecast provider row to ProviderSelector.selectItem. The
 * clicked view and the row id are not used.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.AdapterView;

class ForecastProviderItemClickListener implements AdapterView.OnItemClickListener {
    final ProviderSelector providerController;
    ForecastProviderItemClickListener(ProviderSelector providerController) {
        this.providerController = providerController;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        providerController.selectItem(position);
    }
}
