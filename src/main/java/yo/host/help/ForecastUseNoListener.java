/*
 * No answer to the forecast-provider question: stores the chosen provider and applies changes
 * without first clearing the session's forecast provider id.
 */
package yo.host.help;

import android.content.DialogInterface;

class ForecastUseNoListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    ForecastUseNoListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.setForecastProvider(this.providerId, false);
    }
}
