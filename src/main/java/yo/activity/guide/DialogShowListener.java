/*
 * When the NewLandscapesGuide dialog appears, subscribes to the landscape selection held by the
 * NewLandscapeViewModel of the fragment in fragment_container, so picking a landscape reaches
 * LandscapeSelectedObserver.
 */
package yo.activity.guide;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.runtime.AppLog;
import com.crashlytics.android.Crashlytics;
import yo.app.R;

class DialogShowListener implements DialogInterface.OnShowListener {
    final NewLandscapesGuide owner;

    final Dialog dialog;

    DialogShowListener(NewLandscapesGuide owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppLog.debug("NewLandscapesGuide, dialog.onShow()");
        // If isLoaded() reports true, the case is logged to the crash reporter as an
        // IllegalStateException and no observer is set up.
        if (owner.manager.getActivity().isLoaded()) {
            Crashlytics.logException(new IllegalStateException("dialog.onShow() called after parent Activity destroyed"));
            return;
        }
        
        FragmentManager fm = owner.manager.getActivity().getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // Assumes a fragment already sits in fragment_container; the view model is scoped to that
        // fragment, and the observer is bound to its lifecycle.
        NewLandscapeViewModel model = ViewModelProviders.of(fragment).get(NewLandscapeViewModel.class);
        model.getSelectedLandscape().observe(fragment, new LandscapeSelectedObserver(this));
    }
}
