/*
 * Tears down the NewLandscapesGuide dialog on dismissal: removes whatever fragment sits in
 * fragment_container, clears the owner's dialog reference and finishes the guide.
 */
package yo.activity.guide;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.runtime.AppLog;
import yo.app.R;

class DialogDismissFragmentListener implements DialogInterface.OnDismissListener {
    final NewLandscapesGuide owner;

    DialogDismissFragmentListener(NewLandscapesGuide owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.debug("NewLandscapesGuide, dialog.onDismiss()");
        FragmentManager fm = owner.manager.getActivity().getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // was saved, where commit() would throw.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        owner.dialog = null;
        owner.finish();
    }
}
