// Stand-in for tour.guide (not served): told when a showcase is shown and dismissed.
package tour.guide.view.showcase;

public interface ShowcaseListener {
	void onShowcaseDisplayed(ShowcaseView showcaseView);

	void onShowcaseDismissed(ShowcaseView showcaseView);
}
