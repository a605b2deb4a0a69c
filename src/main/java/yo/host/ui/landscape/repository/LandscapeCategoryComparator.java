/*
 * Puts empty categories before non-empty ones and otherwise orders them by ascending count. For
 * example, counts 3 and 5 give -2, so the first sorts earlier; two empty categories also fall
 * through to the count comparison.
 */
package yo.host.ui.landscape.repository;

import java.util.Comparator;

import yo.host.ui.landscape.LandscapeCategory;

class LandscapeCategoryComparator implements Comparator<LandscapeCategory> {
    final ShowcaseItemRepository repository;

    LandscapeCategoryComparator(ShowcaseItemRepository showcaseItemRepository) {
        this.repository = showcaseItemRepository;
    }

    @Override
    public int compare(LandscapeCategory a, LandscapeCategory b) {
        if (a.empty || b.empty) {
            if (a.empty && !b.empty) {
                return -1;
            }
            if (!a.empty && b.empty) {
                return 1;
            }
        }
        return a.count - b.count;
    }
}
