/*
 * Gets a shared PixelBuffer for one image from BitmapManager, starting or joining a BitmapLoadTask
 * when nothing is cached. doStart takes a reference and finishes at once on a cache hit. Otherwise
 * StartLoadRunnable runs via the main thread controller, and the result returns through
 * LoadEventListener and FinishBufferRunnable.
 */
package app.bitmap;

import android.content.Context;

import app.runtime.App;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

/**
 * Loads PixelBuffer from global BitmapManager.
 */
public class BitmapRequestTask extends Task2 {
    String path;
    Context context;
    /**
     * A single listener per request, so the same object can be added to and removed from a load
     * task's finish signal.
     */
    EventListener listener = new LoadEventListener(this);
    BitmapLoadTask loadTask;
    PixelBuffer pixelBuffer;
    int resourceId = -1;
    boolean fromAssets;

    public BitmapRequestTask(String path, boolean fromAssets) {
        this.path = path;
        this.fromAssets = fromAssets;
        setName("BitmapRequestLoadTask, path=" + path);
    }

    public BitmapRequestTask(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        setName("BitmapRequestLoadTask, resourceId=" + resourceId);
    }

    @Override
    protected void doCancel() {
        // Gives back the reference taken in doStart and cancels any load task this request
        // started.
        BitmapManager.getInstance().releaseBitmap(path, fromAssets);
        App.getInstance().mainThreadController.execute(new CancelRequestRunnable(this));
    }

    @Override
    protected void doStart() {
        // Adds a reference even while the buffer is still null, which keeps the entry alive during
        // the load.
        pixelBuffer = BitmapManager.getInstance().requestBitmap(path, fromAssets);
        if (pixelBuffer != null) {
            done();
            return;
        }

        App.getInstance().mainThreadController.post(new StartLoadRunnable(this));
    }

    public PixelBuffer getPixelBuffer() {
        return pixelBuffer;
    }

    @Override
    public String toString() {
        return super.toString() + ", myPath=" + path;
    }

    /**
     * Once the count reaches zero, the manager releases the buffer this request had.
     */
    public void unload() {
        BitmapManager.getInstance().releaseBitmap(path, fromAssets);
        pixelBuffer = null;
    }
}
