/*
 * After the search closes, reapplies the fragment's display settings; skipped when isLoaded() is
 * true or the fragment has no activity.
 */
package yo.activity;

/**
 * After the search closed: the screen's display settings come back.
 */
class SearchClosedTask implements Runnable {
    final MainFragment fragment;

    SearchClosedTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isLoaded() || fragment.getActivity() == null) return;
        fragment.applyDisplaySettings();
    }
}
