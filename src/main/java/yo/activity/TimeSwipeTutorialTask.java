/*
 * Debug menu action that starts a new time swipe tutorial on the GL controller, reached through
 * the listener's dialog and its fragment.
 */
package yo.activity;

import yo.activity.guide.TutorialTimeSwipeController;

/**
 * Debug menu: plays the time swipe tutorial.
 */
class TimeSwipeTutorialTask implements Runnable {
    final DebugMenuItemClickListener owner;

    TimeSwipeTutorialTask(DebugMenuItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new TutorialTimeSwipeController(owner.dialog.fragment.getGlController()).start();
    }
}
