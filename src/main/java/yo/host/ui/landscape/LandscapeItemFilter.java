/*
 * Matches a landscape category whose groupId equals the name carried by the given LandscapeName,
 * for use in ListUtils list searches.
 */
package yo.host.ui.landscape;

import app.collections.ListUtils;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;

class LandscapeItemFilter extends ListUtils.ItemPredicate<LandscapeCategory> {

    final LandscapeOrganizerFragment controller;
    final LandscapeName landscapeName;

    LandscapeItemFilter(LandscapeOrganizerFragment controller, LandscapeName landscapeName) {
        this.controller = controller;
        this.landscapeName = landscapeName;
    }

    /**
     * item comes from the ItemPredicate base and is cast to LandscapeCategory; a null groupId
     * would throw here.
     */
    @Override
    protected boolean condition() {
        return ((LandscapeCategory) item).groupId.equals(this.landscapeName.name);
    }
}
