/*
 * Yes answer to the forecast-provider question: clears the session's forecast provider id, then
 * stores the chosen provider and applies changes.
 */
package yo.host.help;

import android.content.DialogInterface;

class ForecastUseYesListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    ForecastUseYesListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.setForecastProvider(this.providerId, true);
    }
}
