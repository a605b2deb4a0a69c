/*
 * Forwards a PopupWindow dismissal to the owning ObserverPanel by calling its handleDismiss.
 */
package yo.activity;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {
        final ObserverPanel dialog;

        DismissListener(ObserverPanel dialog) {
            this.dialog = dialog;
        }

        public void onDismiss() {
            this.dialog.handleDismiss();
        }
    }
