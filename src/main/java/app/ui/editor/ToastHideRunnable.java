/*
 * Runs after the toast delay and removes its own notification from the section; if showToast has
 * already cleared the section, that notification is no longer there to remove.
 */
package app.ui.editor;

import android.view.View;
import android.view.ViewGroup;

/**
 * Takes a shown notification away again, unless a newer one replaced it.
 */
class ToastHideRunnable implements Runnable {
    final ViewGroup section;
    final View notification;

    ToastHideRunnable(ViewGroup section, View notification) {
        this.section = section;
        this.notification = notification;
    }

    @Override
    public void run() {
        section.removeView(notification);
    }
}
