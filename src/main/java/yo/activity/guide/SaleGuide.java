/*
 * Marks the sale as first seen and seen, and records it in OfferStorage. It then shows the full
 * version dialog with PROMO_ID and ends the guide without waiting for the user.
 */
package yo.activity.guide;

import app.locale.RsLocale;
import yo.host.dialogs.PaidFeatureDialog;
import yo.host.storage.OfferStorage;
import yo.host.storage.SettingsPrefs;

/**
 * The full version's offer, shown once on a bright day after some launches, or at once when a
 * message asked for it.
 */
public class SaleGuide extends NotifiedGuide {
    /** The full version's promo in the store links. */
    static final int PROMO_ID = 1;

    public SaleGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        SettingsPrefs.setBoolean("sale_first_seen", true);
        SettingsPrefs.setBoolean("sale_seen", true);
        OfferStorage.setFeatureSeen(OfferStorage.saleFeature);
        PaidFeatureDialog dialog = new PaidFeatureDialog(getActivity().getActivity(), RsLocale.translate("Full Version"), RsLocale.translate("No ads") + ". " + RsLocale.translate("Remove limitations") + ".", PROMO_ID);
        dialog.showDialog(null);
        show();
    }
}
