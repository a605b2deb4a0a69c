/*
 * Loads landscape thumbnails into ImageViews with Picasso and, for local landscapes, generates
 * missing thumbnail files. loadThumb records each URL in cachedUrls and sends remote items to
 * loadImage and local ones to lazyImageLoad. When Picasso fails on a local item, ThumbLoadCallback
 * calls createThumbnail, which runs a LandscapeThumbLoadTask tracked in pendingTasks, and
 * ThumbReadyListener then dispatches a change event. A static dispose timer, started by
 * startDisposeTimer and cancelled by the next constructor, invalidates the cached URLs in Picasso
 * after a delay, while dispose silences both signals.
 */
package yo.host.ui.landscape.thumbs;

import android.content.Context;
import android.support.annotation.UiThread;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.runtime.AppLog;
import app.display.Point2F;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.collections.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.ui.widget.DensityUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.app.R;
import yo.host.ui.landscape.LandscapeItem;
import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.system.gallery.LandscapeThumbLoadTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.ui.RoundedTransformation;

public class LandscapeThumbnailLoader {
    /**
     * Sets when we want to totally switch off loading
     */
    boolean disposed;
    /**
     * Fires a ThumbChangedEvent carrying the list index and item once a generated thumbnail file
     * is ready.
     */
    public Signal changeEvents = new Signal();

    /**
     * URLs and file paths handed to Picasso: loadThumb adds them without duplicates,
     * ThumbReadyListener appends generated files, and clearCache invalidates each one.
     */
    List<String> cachedUrls = new ArrayList<String>();

    /**
     * Static so a scheduled cache clear outlives this instance and can be cancelled by a new
     * loader; null means no clear is scheduled.
     */
    private static Timer disposeTimer;

    private RoundedTransformation roundTransform;
    private Picasso picasso;
    private final PhotoLandscapeHelper thumbDirs;
    private Point2F thumbSize;

    /**
     * Absolute paths of local thumbnail sources seen by lazyImageLoad, kept without duplicates.
     */
    private ArrayList<String> thumbFiles = new ArrayList<String>();

    /**
     * Generation tasks keyed by local landscape path; an entry makes lazyImageLoad skip Picasso
     * for that path until ThumbReadyListener removes it.
     */
    Map<String, LandscapeThumbLoadTask> pendingTasks = new ConcurrentHashMap<String, LandscapeThumbLoadTask>();

    /**
     * Loading completion signal
     */
    public Signal completionEvents = new Signal();
    /**
     * Distinct URLs reported by image callbacks; their count drives completionEvents.
     */
    private Set<String> failedUrls = new HashSet<String>();
    /**
     * Latest callback per URL; loading the same URL again replaces the entry.
     */
    private Map<String, ImageLoadCallback> callbacks = new HashMap<String, ImageLoadCallback>();

    public static class ThumbChangedEvent extends Event {
        public int index;
        public LandscapeItem item;

        public ThumbChangedEvent(int index, LandscapeItem item) {
            super("change");
            this.index = index;
            this.item = item;
        }
    }

    /**
     * Cancelling here drops a clear scheduled by an earlier loader, so the thumbnails stay in
     * Picasso's cache when a new loader starts.
     */
    public LandscapeThumbnailLoader(Context context) {
        if (disposeTimer != null) {
            AppLog.info("LandscapeThumbnailLoader", "init: removing dispose timer");
            disposeTimer.cancel();
            disposeTimer.dispatcher.clear();
            disposeTimer = null;
        }
        thumbDirs = new PhotoLandscapeHelper(context);
        picasso = Picasso.with(context);
        // Corner radius of 5 dp converted to pixels for the rounded transform.
        int r = DensityUtil.dpToPx(context, 5);
        roundTransform = new RoundedTransformation(r, 0);
    }

    /**
     * Returns without invalidating when no dispose timer exists, so it only clears while a timer
     * is pending; otherwise it stops the timer, nulls it and invalidates each cached URL.
     */
    private static void clearCache(Picasso picasso, List<String> cachedUrls) {
        AppLog.recordCrash("LandscapeThumbnailLoader", "clearCache: items %d", cachedUrls.size());
        if (disposeTimer == null) {
            return;
        }
        disposeTimer.stop();
        disposeTimer = null;
        if (!cachedUrls.isEmpty()) {
            ListUtils.forEachIndexed(cachedUrls, new CacheInvalidateTask(picasso));
        }

        AppLog.info("LandscapeThumbnailLoader", "clearCache: finished");
    }

    /**
     * Sets disposed, which makes onImageFailed and ThumbReadyListener ignore later results, and
     * removes all signal listeners.
     */
    @UiThread
    public void dispose(boolean clearCache) {
        GeneralUtils.assertMainThread();
        disposed = true;
        changeEvents.clear();
        completionEvents.clear();

        if (clearCache) {
            clearCache(picasso, cachedUrls);
        }
    }

    /**
     * Schedules the cache clear after 10 seconds with debug logging or 10 minutes otherwise; the
     * listener holds this same cachedUrls list, so URLs added before it fires are included.
     */
    @UiThread
    public void startDisposeTimer() {
        AppLog.info("LandscapeThumbnailLoader", "startDisposeTimer: ...");

        GeneralUtils.assertMainThread();

        long period = AppLog.debugEnabled ? TimeUnit.SECONDS.toMillis(10) : TimeUnit.MINUTES.toMillis(10);
        disposeTimer = new Timer(period, 1);
        CacheDisposeListener listener = new CacheDisposeListener(picasso, cachedUrls);
        disposeTimer.dispatcher.add(listener);
        disposeTimer.start();
    }

    /**
     * Items with no info or a non-local id load by URL; local ones go through lazyImageLoad, which
     * may regenerate a missing thumbnail.
     */
    @UiThread
    public void loadThumb(Context context, int index, LandscapeItem item, ImageView imageView) {
        GeneralUtils.assertMainThread();
        if (!cachedUrls.contains(item.thumbnailUrl)) {
            cachedUrls.add(item.thumbnailUrl);
        }
        if (item.info == null || !LandscapeInfo.isLocal(item.info.getId())) {
            loadImage(context, item.thumbnailUrl, imageView);
        }
        else {
            lazyImageLoad(index, imageView, item);
        }
    }

    /**
     * fit makes Picasso size the image to the laid-out view, and the result of each request
     * reaches the ImageLoadCallback registered for its URL.
     */
    @UiThread
    public void loadImage(Context context, String url, ImageView view) {
        GeneralUtils.assertMainThread();
        ImageLoadCallback h = new ImageLoadCallback(url);
        callbacks.put(url, h);
        Picasso picasso = Picasso.with(context);
        boolean traceEnabled = AppLog.traceEnabled;

        RequestCreator request = picasso
                .load(url)
                .placeholder(R.drawable.landscape_thumb_placeholder)
                .fit()
                .transform(roundTransform);

        request.into(view, h);
    }

    /**
     * Forwards both outcomes for its URL to onImageFailed, which counts distinct URLs.
     */
    private class ImageLoadCallback implements Callback {
        private final String url;

        public ImageLoadCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess() {
            onImageFailed(url);
        }

        @Override
        public void onError() {
            onImageFailed(url);
        }
    }

    /**
     * Needs setThumbSize first, since resize reads thumbSize; shows the placeholder, then asks
     * Picasso for the thumbnail path unless a generation task for this landscape is pending, and a
     * Picasso error leads to createThumbnail.
     */
    @UiThread
    public void lazyImageLoad(int index, ImageView imageView, LandscapeItem item) {
        GeneralUtils.assertMainThread();
        String key = item.info.getLocalPath();
        File src = new File(item.thumbnailUrl);
        imageView.setImageResource(R.drawable.landscape_thumb_placeholder);

        if (thumbFiles.indexOf(src.getAbsolutePath()) == -1) {
            thumbFiles.add(src.getAbsolutePath());
        }
        LandscapeThumbLoadTask task = this.pendingTasks.get(key);
        if (task == null) {
            RequestCreator request = picasso
                    .load(item.thumbnailUrl)
                    .placeholder(R.drawable.landscape_thumb_placeholder)
                    .centerCrop()
                    .resize(Math.round(this.thumbSize.x), Math.round(this.thumbSize.y))
                    .transform(roundTransform);

            request.into(imageView, new ThumbLoadCallback(this, index, item));
        } else {
            AppLog.info("LandscapeThumbnailLoader", "lazyImageLoad: load task already exists. Skipping");
        }
    }

    /**
     * Asserts no task exists for the path and registers the task before executing it, so
     * lazyImageLoad skips Picasso meanwhile; size goes as rounded strings, e.g. 120.4 by 80.6
     * becomes 120 and 81.
     */
    final void createThumbnail(int index, LandscapeItem item) {
        GeneralUtils.assertMainThread();
        LandscapeInfo info = item.info;
        String path = info.getLocalPath();
        GeneralUtils.assertTrue(!this.pendingTasks.containsKey(path), "Error");
        AppLog.recordCrash("LandscapeThumbnailLoader", "createThumbnail: %s", path);
        LandscapeThumbLoadTask task = new LandscapeThumbLoadTask();
        task.setLandscapeInfo(info);
        task.setThumbResultListener(new ThumbReadyListener(
                this,
                path,
                index,
                item));

        String thumbDir = thumbDirs.getThumbnailDirectory();
        task.setThumbDir(thumbDir);

        this.pendingTasks.put(path, task);
        task.execute(new String[]{path, String.valueOf(Math.round(this.thumbSize.x)), String.valueOf(Math.round(this.thumbSize.y))});
    }

    /**
     * Ignored after dispose and for repeated URLs; completionEvents fires when the second distinct
     * URL arrives, e.g. a, a, b fires on b, and a later c does not because the size is then 3.
     */
    private void onImageFailed(String url) {

        if (disposed) {
            return;
        }

        if (failedUrls.contains(url)) {
            return;
        }
        failedUrls.add(url);

        boolean hasCompleted = 2 == failedUrls.size();

        if (!hasCompleted) {
            return;
        }

        completionEvents.dispatch(null);
    }

    /**
     * Must be set before lazyImageLoad or createThumbnail run, as both round it to pixel sizes.
     */
    public void setThumbSize(Point2F thumbSize) {
        this.thumbSize = thumbSize;
    }

    /**
     * Static and holding only Picasso and the URL list, so the timer can run clearCache without a
     * reference to the loader instance.
     */
    protected static class CacheDisposeListener implements EventListener {

        private final Picasso picasso;
        private final List<String> cacheKeys;

        public CacheDisposeListener(Picasso picasso, List<String> cacheKeys) {
            this.picasso = picasso;
            this.cacheKeys = cacheKeys;
        }

        @Override
        public void onEvent(Event event) {
            clearCache(picasso, cacheKeys);
        }
    }
}
