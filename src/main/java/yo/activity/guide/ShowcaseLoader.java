/*
 * Task that asks the repository to retrieve the showcase and then publishes the view model's
 * composed item list to categoriesLive with postValue.
 */
package yo.activity.guide;

import yo.lib.model.repository.YoRepository;

class ShowcaseLoader implements Runnable {

    final NewLandscapeViewModel model;

    ShowcaseLoader(NewLandscapeViewModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        YoRepository.geti().getShowcaseRepository().retrieveShowcase();
        model.categoriesLive.postValue(model.composeItemList());
    }
}
