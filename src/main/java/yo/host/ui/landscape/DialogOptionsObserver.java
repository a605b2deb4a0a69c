/*
 * Forwards each DialogOptions emission, null included, to TopSectionFragment.updateDialog, which
 * creates, updates or dismisses the binding dialog to match it.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data2.DialogOptions;

class DialogOptionsObserver implements Observer<DialogOptions> {
    final TopSectionFragment fragment;

    DialogOptionsObserver(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onChanged(@Nullable DialogOptions dialogOptions) {
        fragment.updateDialog(dialogOptions);
    }
}
