/*
 * A runnable that asks the fragment's ObserverPanel to rebuild its entries, if there is a panel.
 */
package yo.activity;

/**
 * Rebuilds the overflow menu's entries.
 */
class MenuUpdateRunnable implements Runnable {
    final MainFragment fragment;

    MenuUpdateRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ObserverPanel panel = fragment.getLandscapeLoader();
        // Before the panel exists, the call does nothing.
        if (panel != null) panel.update();
    }
}
