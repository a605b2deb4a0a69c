/*
 * Reacts to a landscape selection while the NewLandscapesGuide dialog is up: dismisses the dialog,
 * stores the chosen landscape id as the guide's state and applies it.
 */
package yo.activity.guide;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import yo.host.ui.landscape.LandscapeItem;

class LandscapeSelectedObserver implements Observer<LandscapeItem> {

    final DialogShowListener owner;

    LandscapeSelectedObserver(DialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(@Nullable LandscapeItem landscapeItem) {
        this.owner.dialog.dismiss();
        this.owner.owner.state = landscapeItem.id;
        this.owner.owner.applyLandscape();
    }
}
