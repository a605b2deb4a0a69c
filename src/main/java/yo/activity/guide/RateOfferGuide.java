/*
 * Shows the sale offer dialog and ends the guide straight away, after moving the sale's next
 * launch to the current count plus its delta.
 */
package yo.activity.guide;

import app.locale.RsLocale;
import yo.host.dialogs.PaidFeatureDialog;
import yo.host.storage.OfferStorage;
import yo.host.storage.SettingsPrefs;

/**
 * While a sale runs: the offer at its due launch, then again after the sale's launch delta.
 */
public class RateOfferGuide extends TimedGuide {

    public RateOfferGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        long delta = OfferStorage.getOfferLaunchDelta(OfferStorage.saleFeature);
        // The next offer is due delta launches from now, at least one. At launch 10, a delta of 0
        // gives 11 and a delta of 5 gives 15.
        OfferStorage.setOfferLaunchCount(OfferStorage.saleFeature, SettingsPrefs.getLaunchCount() + Math.max(delta, 1));
        PaidFeatureDialog dialog = new PaidFeatureDialog(getActivity().getActivity(), RsLocale.translate("Sale"), RsLocale.translate("Full version at a discount"), SaleGuide.PROMO_ID);
        dialog.showDialog(null);
        show();
    }
}
