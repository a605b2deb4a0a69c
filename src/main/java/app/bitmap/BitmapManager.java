/*
 * Keeps one reference-counted entry per image key, holding the finished PixelBuffer and any load
 * task still running. Requests call requestBitmap to add a reference and get the buffer if it is
 * already loaded. BitmapLoadTask fills the entry through onLoadTaskStart and onLoadTaskDone.
 * releaseBitmap drops a reference; at zero it cancels the load, releases the buffer and removes
 * the entry. The cache is read and changed under the manager's lock in every method except
 * logCache.
 */
package app.bitmap;

import android.content.Context;

import app.runtime.App;
import app.runtime.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Reference-counted cache of pixel buffers and their load tasks, keyed by path or resource id.
 */
public class BitmapManager {

    /**
     * Keys come from cacheKey or resourceCacheKey. An entry lives from the first request until its
     * refCount drops back to zero.
     */
    private Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();
    private Context context;
    /**
     * Set by init; null until then, which BitmapLoadTask.doStart checks.
     */
    private static BitmapManager instance;

    private static class CacheEntry {
        public BitmapLoadTask task = null;
        public PixelBuffer buffer = null;
        /**
         * Number of requestBitmap calls not yet matched by a releaseBitmap.
         */
        public int refCount = 0;
    }
    
    public static void init(Context context) {
        // Calling init again replaces the instance along with its whole cache.
        instance = new BitmapManager(context);
    }
    
    private BitmapManager(Context context) {
        this.context = context;
    }

       
    public static BitmapManager getInstance() {
        return instance;
    }

    /**
     * Returns null when no load task is registered or the last one has finished.
     */
    public synchronized BitmapLoadTask getLoadTask(String path, boolean fromAssets) {
        String key = cacheKey(path, fromAssets);
        CacheEntry entry = cache.get(key);
        if (entry == null) return null;
        return entry.task;
    }

    public synchronized PixelBuffer peekBuffer(String path, boolean fromAssets) {
        String key = cacheKey(path, fromAssets);
        CacheEntry entry = cache.get(key);
        if (entry == null) return null;
        return entry.buffer;
    }

    /**
     * Increments the request counter of the entry.
     */
    public synchronized PixelBuffer requestBitmap(String path, boolean fromAssets) {
        String key = cacheKey(path, fromAssets);
        CacheEntry entry = cache.get(key);
        // The empty entry is created on the first request so onLoadTaskStart can find it. The
        // returned buffer stays null until a load finishes.
        if (entry == null) {
            entry = new CacheEntry();
            cache.put(key, entry);
        }

        entry.refCount++;
        if (AppLog.debugEnabled) AppLog.debug("requestBitmap(), path=" + path + ", counter=" + entry.refCount);

        return entry.buffer;
    }

    public synchronized PixelBuffer peekBitmap(Context context, int resourceId) {
        String key = resourceCacheKey(resourceId);
        CacheEntry entry = cache.get(key);
        if (entry == null) return null;
        return entry.buffer;
    }

    public synchronized PixelBuffer requestBitmap(Context context, int resourceId) {
        String key = resourceCacheKey(resourceId);
        CacheEntry entry = cache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            cache.put(key, entry);
        }

        entry.refCount++;
        if (AppLog.debugEnabled) AppLog.debug("requestBitmap(), resourceId=" + resourceId + ", counter=" + entry.refCount);

        return entry.buffer;
    }
    
    /**
     * ("a.png", true) gives "assets:a.png" and ("a.png", false) gives "a.png", so an asset and a
     * file with the same name are cached apart.
     */
    public static String cacheKey(String path, boolean fromAssets) {
        return fromAssets ? "assets:" + path : path;
    }

    public static String resourceCacheKey(int resourceId) {
        return "assets:" + resourceId;
    }
    
    public synchronized void releaseBitmap(String path, boolean fromAssets) {
        String key = cacheKey(path, fromAssets);
        releaseByKey(key);
    }

    public synchronized void releaseBitmap(Context context, int resourceId) {
        String key = resourceCacheKey(resourceId);
        releaseByKey(key);
    }
    
    /**
     * Releasing a key that has no entry is ignored; a count below one is logged and left
     * unchanged.
     */
    private void releaseByKey(String key) {
        CacheEntry entry = cache.get(key);
        if (entry == null) return;

        if (entry.refCount < 1) {
            AppLog.error("BitmapManager.releaseBitmap(), unexpected requestCount=" + entry.refCount + ", key=" + key);
            return;
        }

        entry.refCount--;
        
        if (AppLog.debugEnabled) AppLog.debug("releaseBitmap(), key=" + key + ", counter=" + entry.refCount);
        
        // When the last reference goes, the cancel is posted to the main thread controller, while
        // the buffer is released at once.
        if (entry.refCount == 0) {
            if (entry.task != null) {
                BitmapLoadTask task = entry.task;
                entry.task = null;
                App.getInstance().mainThreadController.post(new CancelLoadRunnable(this, task));
            }

            if (entry.buffer != null) {
                PixelBuffer pixelBuffer = entry.buffer;
                pixelBuffer.release();
                if (AppLog.debugEnabled) {
                    AppLog.debug("bitmap released " + entry.buffer.getWidth() + "x" + entry.buffer.getHeight() + ", " + (entry.buffer.getWidth() * entry.buffer.getHeight() * 4 / 1000 / 1000) + " MB, key=" + key);
                }
                entry.buffer = null;
            }
            
            // After removal, a later request starts from a fresh entry and a fresh load.
            cache.remove(key);
        }
    }

    synchronized void onLoadTaskStart(BitmapLoadTask task) {
        String path = task.getPath();
        boolean fromAssets = task.isFromAssets();
        String key = cacheKey(path, fromAssets);
        CacheEntry entry = cache.get(key);
        if (entry == null) {
            AppLog.assertFail("BitmapManager.onLoadTaskStart(), task not found, path=" + task.getPath());
            return;
        }

        entry.task = task;
    }

    /**
     * Ignores cancelled tasks and entries already removed by releaseByKey, so a late finish never
     * recreates an entry. A null buffer from a failed load leaves any existing buffer in place,
     * but the task is cleared in both cases.
     */
    synchronized void onLoadTaskDone(BitmapLoadTask task) {
        if (task.isCancelled()) {
            return;
        }
        
        String path = task.getPath();
        boolean fromAssets = task.isFromAssets();
        String key = cacheKey(path, fromAssets);
        CacheEntry entry = cache.get(key);
        if (entry == null) {
            return;
        }

        PixelBuffer pixelBuffer = task.getPixelBuffer();
        if (pixelBuffer != null) entry.buffer = pixelBuffer;
        entry.task = null;

    }

    public Context getContext() {
        return context;
    }

    static int logCounter;
    public void logCache() {
        // Logs every key with its count on calls 1, 201, 401 and so on, in the form
        // "assets:a.png(2) ".
        if (logCounter % 200 == 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, CacheEntry> e: cache.entrySet()) {
                CacheEntry entry = e.getValue();
                sb.append(e.getKey() + "(" + entry.refCount + ") ");
            }
            String s = sb.toString();
            AppLog.debug(s);
        }
        logCounter++;
    }
}
