/*
 * Deferred scroll to a category index, posted by CategoryScrollObserver; the fragment is reached
 * through the observer that created it.
 */
package yo.host.ui.landscape;

class ScrollToCategoryRunnable implements Runnable {
    final CategoryScrollObserver observer;
    final Integer index;

    ScrollToCategoryRunnable(CategoryScrollObserver observer, Integer index) {
        this.observer = observer;
        this.index = index;
    }

    @Override
    public void run() {
        observer.fragment.scrollToCategory(index);
    }
}
