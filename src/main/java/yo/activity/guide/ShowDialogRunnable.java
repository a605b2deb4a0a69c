/*
 * Deferred call to NewLandscapesGuide.showDialog() that does nothing if the guide was disposed
 * before it ran.
 */
package yo.activity.guide;

class ShowDialogRunnable implements Runnable {

    final NewLandscapesGuide owner;

    ShowDialogRunnable(NewLandscapesGuide owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.isDisposed()) return;
        this.owner.showDialog();
    }
}
