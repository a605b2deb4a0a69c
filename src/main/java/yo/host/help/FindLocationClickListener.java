/*
 * Wrong-location page action: logs the event, closes help, which also fires weatherChangeEvent,
 * then opens the host's location search.
 */
package yo.host.help;

import android.view.View;

import app.runtime.App;

class FindLocationClickListener implements View.OnClickListener {
    final HelpController controller;

    FindLocationClickListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().analytics.logEvent("help_wrong_location_search_home", null);
        this.controller.close();
        this.controller.host.openLocationSearch(null, false);
    }
}
