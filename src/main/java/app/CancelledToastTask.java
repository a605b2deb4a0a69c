/*
 * Shows a short "Cancelled" toast over the host fragment's activity, then hides the screenshot
 * controller's progress dialog.
 */
package app;

import android.widget.Toast;

class CancelledToastTask implements Runnable {
    CancelledToastTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        Toast.makeText(owner.host.getFragment().getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
        owner.progressDialog.hide();
    }
}
