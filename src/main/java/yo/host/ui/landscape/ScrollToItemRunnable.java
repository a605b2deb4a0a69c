package yo.host.ui.landscape;

import yo.host.ui.landscape.viewmodel.data2.GridPosition;

/**
 * Deferred scroll to a grid position, posted by GridPositionObserver; when run, it hands the
 * position to the organizer fragment through that observer.
 */
class ScrollToItemRunnable implements Runnable {
    final GridPositionObserver observer;
    final GridPosition position;

    ScrollToItemRunnable(GridPositionObserver observer, GridPosition position) {
        this.observer = observer;
        this.position = position;
    }

    @Override
    public void run() {
        observer.fragment.handleScrollState(position);
    }
}
