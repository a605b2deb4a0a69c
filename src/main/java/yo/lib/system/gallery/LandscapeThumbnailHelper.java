/*
 * Builds a preview image for a landscape zip archive. It decodes the archive's photo.jpg and
 * mask.png, tints the mask, draws it semi-transparently over the photo, and caches the result as a
 * JPEG in the thumbnail directory. createThumbnail returns the cached file if it already exists.
 * Otherwise it reads both images through readImage, which downsamples relative to the screen size,
 * applies the EXIF rotation and crops to the requested size. The decoded bitmaps are kept in
 * instance fields between reading and compositing, and recycleBitmaps frees them on each exit
 * path, so one instance handles one call at a time.
 */
package yo.lib.system.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ThumbnailUtils;
import android.support.annotation.Nullable;

import app.runtime.App;
import app.bitmap.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.valdero.util.EraserLog;

import rs.lib.util.DisplayUtils;

import yo.lib.valdero.colorkill.ThumbnailRenderer;
import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LandscapeThumbnailHelper {
    public static final String LOG_TAG = "LandscapeThumbnailHelper";
    private static Paint ourMaskConvertPaint;
    private static Paint ourMaskPaint = new Paint();
    private boolean myIsFinished;
    private Bitmap myMask;
    private Bitmap myPhoto;
    private String myThumbDir;

    static {
        ourMaskPaint.setAlpha(180);
        ourMaskConvertPaint = new Paint();
        ourMaskConvertPaint.setColorFilter(new PorterDuffColorFilter(0xff84c2ff, PorterDuff.Mode.SRC_IN));
    }

    public LandscapeThumbnailHelper(String thumbDir) {
        this.myThumbDir = thumbDir;
    }

    public boolean isFinished() {
        return this.myIsFinished;
    }

    /**
     * Decodes the same entry in three passes: bounds only, then downsampled pixels, then the EXIF
     * rotation. Each later pass rewinds through resetStream. It returns null when the pixel decode
     * fails.
     */
    public static Bitmap readImage(ZipFile zip, ZipEntry entry, int width, int height) throws IOException {
        Bitmap bitmap;
        InputStream is = zip.getInputStream(entry);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }
        // The mark lets the bounds-only decode be rewound. If more than 1 MiB is read, reset fails
        // and resetStream reopens the entry instead.
        is.mark(1048576);
        BitmapFactory.decodeStream(is, null, o);
        int[] sz = DisplayUtils.getScreenSizePx(App.getInstance().getContext());
        int reqWidthPx = sz[0];
        int reqHeightPx = sz[1];
        int w = o.outWidth;
        int h = o.outHeight;
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The sample size is the larger image side divided by the smaller screen side, floored,
        // then rounded up to a power of two. For example, a 4000x3000 photo on a 1080x1920 screen
        // gives 4000/1080 = 3.7, floored to 3, which makes inSampleSize 4.
        o2.inSampleSize = toNearestPower2((int) Math.round(Math.floor((float) Math.max(w, h) / Math.min(reqWidthPx, reqHeightPx))));
        InputStream inputStream = resetStream(is, zip, entry);
        Bitmap source = BitmapFactory.decodeStream(inputStream, null, o2);
        if (source == null) {
            bitmap = null;
        } else {
            inputStream = resetStream(inputStream, zip, entry);
            int degrees = ExifUtils.getRotation(inputStream);
            // A rotation that is an odd multiple of 90 degrees (such as 90 or 270) means the
            // stored image is sideways. Width and height are therefore swapped before cropping, so
            // that rotating afterwards yields the requested orientation.
            if ((degrees / 90) % 2 != 0) {
                int t = width;
                width = height;
                height = t;
            }
            // extractThumbnail scales and center-crops the source to exactly width by height.
            Bitmap b = ThumbnailUtils.extractThumbnail(source, width, height);
            source.recycle();
            // resetStream returns either the same stream or a new one after closing the old, so
            // closing its result releases whichever stream is still open.
            IoUtils.closeSilently(resetStream(inputStream, zip, entry));
            bitmap = BitmapUtils.rotateBitmap(b, degrees);
        }
        return bitmap;
    }

    private void recycleBitmaps() {
        if (this.myMask != null) {
            this.myMask.recycle();
            this.myMask = null;
        }
        if (this.myPhoto != null) {
            this.myPhoto.recycle();
            this.myPhoto = null;
        }
    }

    /**
     * Rewinds a marked stream when possible. If reset throws (the mark was exceeded or marking is
     * unsupported), it closes the stream and opens a new one at the start of the zip entry.
     */
    private static InputStream resetStream(InputStream is, ZipFile zip, ZipEntry entry) throws IOException {
        try {
            is.reset();
            return is;
        } catch (IOException e) {
            IoUtils.closeSilently(is);
            return zip.getInputStream(entry);
        }
    }

    /**
     * Rounds up to a power of two, returning 1 for zero or negative input: 3 gives 4, 4 stays 4,
     * and 5 gives 8.
     */
    private static int toNearestPower2(int value) {
        if (value <= 0) {
            return 1;
        }
        return (int) Math.pow(2.0d, Math.ceil(Math.log(value) / Math.log(2.0d)));
    }

    @Nullable
    public File createThumbnail(String path, LandscapeInfo info, int width, int height) {
        long startTime = System.currentTimeMillis();
        EraserLog.logInfo(LOG_TAG, "createThumbnail: processing %s", path);
        File landscapeFile = new File(path);
        // The cache name is the zip file name plus ".thumb_new2", the same name
        // DeleteLandscapesLoader removes.
        File thumbFile = new File(myThumbDir + File.separator + landscapeFile.getName() + ".thumb_new2");
        File thumbParent = thumbFile.getParentFile();
        if (!thumbParent.exists()) {
            thumbParent.mkdirs();
        }
        // An existing file is returned as it is, without being checked against the current width
        // and height.
        if (thumbFile.exists()) {
            EraserLog.logInfo(LOG_TAG, "doInBackground: thumbnail file found. Loading from %s ...",
                    thumbFile.getAbsolutePath());
            return thumbFile;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(landscapeFile.getAbsolutePath());
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries are matched by exact name and all others are skipped. A missing entry
                // leaves its field null, which the check below turns into a null result.
                switch (entry.getName()) {
                    case "photo.jpg":
                        myPhoto = readImage(zip, entry, width, height);
                        break;
                    case "mask.png":
                        this.myMask = readImage(zip, entry, width, height);
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmaps();
            return null;
        } finally {
            IoUtils.closeSilently(zip);
        }
        if (this.myMask != null && myPhoto != null) {
            // Canvas drawing needs a mutable bitmap, so an immutable decode is copied as ARGB_8888
            // and the original is recycled.
            if (!this.myMask.isMutable()) {
                Bitmap mutableMask = this.myMask.copy(Bitmap.Config.ARGB_8888, true);
                if (mutableMask == null) {
                    recycleBitmaps();
                    return null;
                }
                this.myMask.recycle();
                this.myMask = mutableMask;
            }
            // tint the mask in place
            new Canvas(this.myMask).drawBitmap(this.myMask, 0.0F, 0.0F, ourMaskConvertPaint);
            // readImage cropped both images to the same size, so drawing each at the origin lines
            // them up.
            Bitmap thumb = Bitmap.createBitmap(myPhoto.getWidth(), myPhoto.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            Matrix matrix = new Matrix();
            // The manifest rotation is applied to the whole canvas, so photo and mask rotate
            // together. With rotation 0 the identity matrix stays in place.
            if (info.getManifest().getRotation() != 0) {
                ThumbnailRenderer.applyRotation(matrix, info.getManifest().getRotation(), myPhoto.getWidth(), myPhoto.getHeight());
            }
            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(myPhoto, 0.0F, 0.0F, null);
            canvas.drawBitmap(this.myMask, 0.0F, 0.0F, ourMaskPaint);
            canvas.restore();
            // The source bitmaps are freed once drawn. Only thumb is still needed for the write,
            // and it is recycled afterwards.
            recycleBitmaps();
            try {
                EraserLog.logInfo(LOG_TAG, "doInBackground: saving thumbnail to %s ...", thumbFile.getAbsolutePath());
                FileOutputStream out = new FileOutputStream(thumbFile);
                // JPEG at quality 100; the format keeps no alpha channel.
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                EraserLog.logWarning(LOG_TAG, "doInBackground: saving thumbnail error: " + e.toString());
                e.printStackTrace();
            }
            EraserLog.logInfo(LOG_TAG, "doInBackground: %d ms", System.currentTimeMillis() - startTime);
            thumb.recycle();
            return thumbFile;
        }
        // This is reached when either image is missing, and it frees whichever one was decoded.
        recycleBitmaps();
        return null;
    }
}
