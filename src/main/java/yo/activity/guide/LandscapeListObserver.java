/*
 * Observer that hands each new list of landscape categories to
 * NewLandscapeFragment.updateCategories, passing the list on unchanged, null included.
 */
package yo.activity.guide;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import yo.host.ui.landscape.LandscapeCategory;

import java.util.List;

class LandscapeListObserver implements Observer<List<LandscapeCategory>> {
    final NewLandscapeFragment fragment;

    LandscapeListObserver(NewLandscapeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable List<LandscapeCategory> categoryList) {
        fragment.updateCategories(categoryList);
    }
}
