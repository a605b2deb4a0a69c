/*
 * Forwards each LandscapeOptions emission to TopSectionFragment.updateSection, which requires a
 * non-null value because it reads its fields without a check.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;

class TopSectionOptionsObserver implements Observer<LandscapeOptions> {
    final TopSectionFragment fragment;

    TopSectionOptionsObserver(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onChanged(@Nullable LandscapeOptions options) {
        fragment.updateSection(options);
    }
}
