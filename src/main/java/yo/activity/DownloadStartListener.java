/*
 * An event listener that shows a "Download started" toast through the fragment's activity,
 * skipping the toast when the fragment is detached.
 */
package yo.activity;


import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Debug builds: tells when a file download starts.
 */
class DownloadStartListener implements EventListener {
    final MainFragment fragment;

    DownloadStartListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        if (fragment.getActivity() == null) return;
        // runOnUiThread shows the toast from the main thread, whatever thread dispatched the
        // event.
        fragment.getActivity().runOnUiThread(new ToastRunnable(fragment, "Download started"));
    }
}
