/*
 * Treats cancelling the NewLandscapesGuide dialog, for example with the back button or an outside
 * tap, as confirming the guide.
 */
package yo.activity.guide;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final NewLandscapesGuide owner;

    DialogCancelListener(NewLandscapesGuide owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.confirm();
    }
}
