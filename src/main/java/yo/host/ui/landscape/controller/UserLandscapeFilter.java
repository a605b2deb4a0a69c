/*
 * Matches landscape items whose id is "user"; ActionModeController uses it to allow edit and
 * properties.
 */
package yo.host.ui.landscape.controller;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeItem;

class UserLandscapeFilter extends ListUtils.ItemPredicate<LandscapeItem> {

    final ActionModeController controller;

    UserLandscapeFilter(ActionModeController controller) {
        this.controller = controller;
    }

    /**
     * Putting the constant first makes a null id a plain non-match.
     */
    @Override
    protected boolean condition() {
        return "user".equals(this.item.id);
    }

}
