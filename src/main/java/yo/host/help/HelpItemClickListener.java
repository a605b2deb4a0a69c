/*
 * Opens the child page at the tapped row; rows follow the children order that HelpItemAdapter
 * shows, so index 0 opens the first child.
 */
package yo.host.help;

import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final HelpController controller;
    final HelpController.HelpPage page;

    HelpItemClickListener(HelpController controller, HelpController.HelpPage page) {
        this.controller = controller;
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        HelpController.HelpPage child = this.page.children.get(index);
        this.controller.openPage(child);
    }
}
