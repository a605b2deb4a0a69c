/*
 * Tells the screenshot controller the save has finished by calling onScreenshotSaved.
 */
package app;

class RefreshTask implements Runnable {
    RefreshTask(SaveBitmapTask owner) {
        this.owner = owner;
    }

    final SaveBitmapTask owner;

    @Override
    public void run() {
        owner.owner.onScreenshotSaved();
    }
}
