/*
 * Accepts the extra forecast offer: selects the offered provider globally for forecast, sets
 * forecaEnabled so a later Yes also clears the forecast id, then continues with the
 * current-provider choice.
 */
package yo.host.help;

import android.content.DialogInterface;

class ForecaUseYesListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    ForecaUseYesListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.weatherSession.onGlobalProviderSelected("foreca", "forecast");
        this.controller.forecaEnabled = true;
        this.controller.applyCurrentProvider(this.providerId);
    }
}
