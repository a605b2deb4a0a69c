/*
 * Loads one image into a PixelBuffer on a new thread and reports the result back through the
 * task's thread controller. doStart registers the task with BitmapManager and starts a Loader
 * thread. Loader.run takes one of two paths: for .png paths it reads the size from the header and
 * fills a new IntPixelBuffer; otherwise it decodes with BitmapFactory. Either way it then posts
 * LoadFinishRunnable. onLoadFinished runs there, hands the buffer to the manager and ends the task
 * with done() or errorFinish(). Without BitmapManager.init the task fails as soon as it starts.
 */
package app.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.locale.RsLocale;
import app.task.composite.Task2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.gl.TextureUtil;
import rs.lib.util.GeneralUtils;

/**
 * Loads a PixelBuffer from assets, a file path or a raw resource on a background thread.
 */
public class BitmapLoadTask extends Task2 {
    /**
     * The source is either a path plus fromAssets, or, with path null, a context plus resourceId;
     * a resourceId of -1 means it is unset.
     */
    private String path;
    private int resourceId = -1;
    private boolean fromAssets;
    private Context context;
    private Loader loader;
    /**
     * Static switch; when false, every load, PNG or not, goes through decodeBitmap.
     */
    public static boolean enabled = true;
    /**
     * Set only while onLoadFinished runs, so the manager can fetch the buffer through
     * getPixelBuffer; every path through that method clears it again.
     */
    private PixelBuffer pixelBuffer;

    /**
     * Inner class so the loader thread can read the task's fromAssets, context and resourceId;
     * outer lets LoadFinishRunnable call back into the task.
     */
    class Loader implements Runnable {
        final BitmapLoadTask outer = BitmapLoadTask.this;

        /**
         * Written on the loader thread and read by LoadFinishRunnable when it runs.
         */
        public PixelBuffer result;
        private AssetManager assets;
        private String path;
        
        public Loader(AssetManager assets, String path) {
            this.assets = assets;
            this.path = path;
        }

        /**
         * Reads the first 24 bytes of the source and checks the size they give. It then fills the
         * buffer through the buffer's own loadFromAsset or loadFromPath, so the source is opened
         * twice.
         */
        private PixelBuffer loadPngBuffer() throws IOException {
            // An IOException is kept here and thrown only after the finally block has closed the
            // stream.
            IOException error = null;
            byte[] headerBytes = new byte[24];
            InputStream stream = null;
            try {
                if (path != null) {
                    if (fromAssets) {
                        stream = assets.open(path);
                    }
                    else {
                        File file = new File(path);
                        stream = new FileInputStream(file);
                    }
                }
                else {
                    if (context != null && resourceId != -1) {
                        Resources res = context.getResources();
                        stream = res.openRawResource(resourceId);
                    }
                    else {
                        throw new IllegalStateException("Unexpected input, myResourceId=" + resourceId + ", myPath=" + path);
                    }
                }
                // This is a single read call, and any bytes it leaves unfilled stay zero. If that
                // zeroes the width or height bytes, the size check below rejects the image.
                stream.read(headerBytes, 0, headerBytes.length);
            }
            catch (IOException e) {
                AppLog.error(("PNG load error, path=" + path + ", e...\n" + e.getMessage()));
                error = e;
            }
            finally {
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (IOException e) {
                        AppLog.error(("PNG load error, path=" + path + ", e...\n" + e.getMessage()));
                    }
                }
            }

            if (error != null) throw error;

            // width and height of the PNG header chunk
            int width = ((headerBytes[16] & 0xFF) << 24) | ((headerBytes[17] & 0xFF) << 16) | ((headerBytes[18] & 0xFF) << 8) | ((headerBytes[19] & 0xFF) << 0);
            // Both values are big-endian 32-bit fields at bytes 16-19 and 20-23; for example,
            // bytes 00 00 01 00 give 256. A value with its top bit set turns negative as an int
            // and fails the check below.
            int height = ((headerBytes[20] & 0xFF) << 24) | ((headerBytes[21] & 0xFF) << 16) | ((headerBytes[22] & 0xFF) << 8) | ((headerBytes[23] & 0xFF) << 0);
            // The byte count is computed in long to avoid overflow; e.g. 30000x20000 at 4 bytes
            // per pixel is 2,400,000,000, above Integer.MAX_VALUE (2,147,483,647), so it is
            // refused before any allocation.
            if (width <= 0 || height <= 0 || (long) width * (long) height * 4L > Integer.MAX_VALUE) {
                String message = "PNG header has unsupported size " + width + "x" + height + ", path=" + path;
                AppLog.error(message);
                throw new IOException(message);
            }
            PixelBuffer buffer = null;
            try {
                buffer = IntPixelBuffer.allocate(width, height);
            }
            catch (OutOfMemoryError e) {
                AppLog.error(("PNG load error, path=" + path + ", e...\n" + e.getMessage()));
                // Out of memory gives a null result, which run() reports as a load error.
                return null;
            }
            if (this.path == null) {
                throw new IllegalStateException("resources without myPath are not supported");
            }
            if (fromAssets) {
                buffer.loadFromAsset(assets, this.path);
            }
            else buffer.loadFromPath(this.path);

            return buffer;
        }

        @Override
        public void run() {
            LoaderError error = null;
            // Only a case-sensitive .png suffix selects the header-based loader; "sky.PNG", a null
            // path or a raw resource goes to decodeBitmap.
            boolean isPng = path != null && path.endsWith(".png");
            if (BitmapLoadTask.enabled && isPng) {
                try {
                    result = loadPngBuffer();
                    if (result == null) error = new LoaderError("error", "Out of memory");
                }
                catch (IOException e) {
                    error = new LoaderError("error", "Load error");
                    error.setDetails(e.getMessage());
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    App.getInstance().analytics.logEvent("bitmap_load_error", bundle);
                }
            }
            else {
                try {
                    result = decodeBitmap();
                    if (result == null) error = new LoaderError("error", "Unknown error");
                }
                catch (LoaderError e) {
                    error = e;
                }
                catch (OutOfMemoryError e) {
                    String stack = GeneralUtils.stackTraceToString(e);
                    AppLog.logAnalyticsAssert("BitmapLoadTask.OutOfMemory", "myPath=" + path + ", e...\n" + stack);
                    error = new LoaderError("error", "Out of memory");
                }
            }

            // The outcome goes back through the task's thread controller, so onLoadFinished does
            // not run on the loader thread.
            myThreadController.execute(new LoadFinishRunnable(this, error));
        }

        /**
         * Decodes with BitmapFactory, copies the Bitmap into a PixelBuffer through TextureUtil,
         * then recycles it. Returns null when opening the source threw an IOException, which run()
         * reports as "Unknown error".
         */
        private PixelBuffer decodeBitmap() throws LoaderError {
            PixelBuffer pixelBuffer = null;
            try {
                Bitmap bitmap;
                if (fromAssets) {
                    bitmap = BitmapFactory.decodeStream(assets.open(path));
                }
                else if (path != null) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                else {
                    if (context != null && resourceId != -1) {
                        Resources res = context.getResources();
                        bitmap = BitmapFactory.decodeStream(res.openRawResource(resourceId));
                    }
                    else {
                        throw new IllegalStateException("Unexpected input, myResourceId=" + resourceId + ", myPath=" + path);
                    }
                }
                // A null bitmap is split into a missing file and an existing file that failed to
                // decode. Both cases throw the same translated message, and only the details
                // differ.
                if (bitmap == null) {
                    // For resource loads path is null; the resource itself was opened, so it
                    // counts as existing.
                    boolean fileExists = path == null || (new File(path)).exists();
                    if (!fileExists) {
                        LoaderError error = new LoaderError("error", RsLocale.translate("Landscape load error"));
                        error.setDetails("Bitmap file missing, myPath=" + path);
                        throw error;
                    }
                    else {
                        AppLog.logAnalyticsAssert("BitmapLoadTask.loadJava(), bitmap is null, but file exists", "myPath=" + path);
                        LoaderError error = new LoaderError("error", RsLocale.translate("Landscape load error"));
                        error.setDetails("Bitmap is null, but file exists");
                        throw error;
                    }
                }

                pixelBuffer = TextureUtil.createPixelBuffer(bitmap);
                // The Bitmap is recycled as soon as createPixelBuffer returns, so only the
                // PixelBuffer is kept.
                bitmap.recycle();
            }
            catch (IOException e) {
                AppLog.errorWithCause("bitmap not found, path: \"" + path + "\"", e);
            }

            return pixelBuffer;
        }

    }
    
    /**
     * Asset or file source; the path is also the task name.
     */
    public BitmapLoadTask(String path, boolean fromAssets) {
        this.path = path;
        this.fromAssets = fromAssets;
        setName(path);
    }

    /**
     * Raw resource source; path stays null.
     */
    public BitmapLoadTask(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        setName("resource=" + resourceId);
    }

    @Override
    protected void doStart() {
        // Ends the task with an error, rather than throwing, when the manager is not initialised.
        if (BitmapManager.getInstance() == null) {
            errorFinish(new LoaderError("error", "BitmapManager is not initialized yet"));
            return;
        }
        
        // Records this task in the cache entry, so later requests for the same key join it instead
        // of starting a second load. The entry must already exist from requestBitmap, otherwise
        // the manager asserts.
        BitmapManager.getInstance().onLoadTaskStart(this);
        AssetManager assets = BitmapManager.getInstance().getContext().getAssets();
        // The AssetManager comes from the manager's context for every load, and only asset loads
        // use it.
        this.loader = new Loader(assets, this.path);
        // Diagnostic counters; runningThreadCount is decremented again in onLoadFinished.
        AppLog.totalThreadCount++;
        AppLog.runningThreadCount++;
        try {
            new Thread(loader).start();
        }
        catch (OutOfMemoryError e) {
            long running = AppLog.runningThreadCount;
            long total = AppLog.totalThreadCount;
            String info = AppLog.memoryInfo();
            String stack = GeneralUtils.stackTraceToString(e);
            throw new RuntimeException("Looks like too many download threads, running=" + running + ", total=" + total + "\n" + info + "\ncaused by " + stack);
        }
    }

    /**
     * The buffer is stored before onLoadTaskDone so the manager can copy it into its entry. It is
     * cleared after done(), which leaves the entry as its holder.
     */
    final void onLoadFinished(PixelBuffer pixelBuffer, LoaderError error) {
        AppLog.runningThreadCount--;
        // A cancelled task keeps nothing: its buffer is released, and onLoadTaskDone ignores
        // cancelled tasks. The debug size uses integer division, so 2048x2048x4 = 16,777,216 bytes
        // logs as 16 MB.
        if (myIsCancelled) {
            if (pixelBuffer != null) {
                pixelBuffer.release();
                if (AppLog.debugEnabled) AppLog.debug("bitmap released " + pixelBuffer.getWidth() + "x" + pixelBuffer.getHeight() + ", " + (pixelBuffer.getWidth() * pixelBuffer.getHeight() * 4 / 1000 / 1000) + " MB, path=" + path);
            }
            this.pixelBuffer = null;

            BitmapManager.getInstance().onLoadTaskDone(this);
            return;
        }
        
        this.pixelBuffer = pixelBuffer;
        BitmapManager.getInstance().onLoadTaskDone(this);
                
        // On error, any buffer is released before errorFinish.
        if (error != null) {
            if (this.pixelBuffer != null) this.pixelBuffer.release();
            this.pixelBuffer = null;
            errorFinish(error);
            return;
        }

        // Having neither an error nor a buffer breaks the loader's contract, so it is thrown.
        if (pixelBuffer == null) {
            throw new IllegalStateException("PixelBuffer is null with no error, myPath=" + path);
        }

        done();
        this.pixelBuffer = null;
    }


    public PixelBuffer getPixelBuffer() {
        return pixelBuffer;
    }
    
    public String getPath() {
        return path;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }
}
