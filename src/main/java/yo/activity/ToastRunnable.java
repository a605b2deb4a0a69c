/*
 * Shows the text as a short toast on the fragment's activity. Once the fragment has no activity,
 * it does nothing, so a late post cannot fail.
 */
package yo.activity;

import android.widget.Toast;

/**
 * Shows a short message over the main screen.
 */
class ToastRunnable implements Runnable {
    final MainFragment fragment;
    final String text;

    ToastRunnable(MainFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) return;
        Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
