/*
 * Store actions for the main fragment. Purchases are refreshed through the license manager only
 * between start and dispose, and open sends the user to the unlock page or a promo page.
 */
package yo.activity;

import yo.host.AppHost;
import yo.host.dialogs.StoreLinks;

/**
 * Purchases in the main screen: re-reads what billing says was bought when the screen comes back,
 * and opens the unlock page.
 */
public class StoreController {
    final MainFragment fragment;
    private boolean started;

    public StoreController(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        started = true;
        checkPurchases();
    }

    public void checkPurchases() {
        // Before start or after dispose, checkPurchases does nothing, so calls outside that window
        // are ignored.
        if (!started) return;
        AppHost.getInstance().getModel().getLicenseManager().refresh();
    }

    /**
     * Opens the store's unlock page; index picks the offer (0: the full version).
     */
    public void open(int index) {
        if (fragment.getActivity() == null) return;
        if (index == 0) {
            StoreLinks.openUnlock(fragment.getActivity());
        } else {
            // Any other index is passed on as the promo id.
            StoreLinks.openPromo(fragment.getActivity(), index);
        }
    }

    public void dispose() {
        started = false;
    }
}
