/*
 * Passes the clicked list position straight to the controller's selectItem, which records the user
 * change, moves the checked row and signals.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.AdapterView;

class ProviderItemClickListener implements AdapterView.OnItemClickListener {
	final ProviderListController controller;
	ProviderItemClickListener(ProviderListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posotion, long id) {
		controller.selectItem(posotion);
	}
}
