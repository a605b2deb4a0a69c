/*
 * Continues a screenshot request after the permission prompt: a grant starts capture, and a denial
 * shows a short toast asking the user to grant permission.
 */
package app;

import android.widget.Toast;

class ScreenshotPermissionCallback extends PermissionCallback {
    ScreenshotPermissionCallback(ScreenshotController controller) {
        owner = controller;
    }

    final ScreenshotController owner;

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            owner.startCapture();
        } else {
            Toast.makeText(owner.host.getFragment().getActivity(), "You need to grant permission before taking screenshots", Toast.LENGTH_SHORT).show();
        }
    }
}
