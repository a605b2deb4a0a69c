/*
 * Loads a new PhotoData built from the current one on a worker thread and pairs it with a mask
 * bitmap. The mask is either the current preview bitmap or, when the cropped flag is set and
 * neither bitmap is loaded, a bitmap restored from the backup store under "mask".
 * PhotoLandscapeHelper does the photo loading; the mask then becomes the new object's preview
 * bitmap, rotated first when a rotation and source URI are present. setPhotoData, and optionally
 * setRotation and setRequireMask, must be called before the load starts.
 */
package l.b.b.b.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import app.display.Point2F;

import java.io.IOException;

import app.valdero.util.EraserLog;

import yo.lib.valdero.core.BitmapBackupManager;
import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.core.PhotoLandscapeHelper;

public class PhotoAndMaskLoader extends AsyncTaskLoader<PhotoData> {
    private PhotoData photoData;
    private boolean requireMask;
    @Nullable
    private Throwable error;
    /**
     * Degrees passed to rotateBitmap; 0 leaves the mask unrotated.
     */
    private int rotation = 0;

    public PhotoAndMaskLoader(Context context) {
        super(context);
    }

    public void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public PhotoData loadInBackground() {
        EraserLog.logInfo("PhotoAndMaskLoader", "loadInBackground: hasBackup=%b", photoData.cropped);
        boolean success = false;
        Bitmap mask = null;
        Context context = getContext();
        boolean restored = false;
        PhotoLandscapeHelper photoHelper = new PhotoLandscapeHelper(context);
        PhotoData newPhotoData = null;
        try {
            // cropped and previewBitmap are changed on both objects below, so the caller's
            // instance stays consistent with the new one.
            newPhotoData = new PhotoData(photoData);
            // The backup is used only when both bitmaps are gone and the cropped flag is set. The
            // flag is cleared on both objects before restoring.
            if (photoData.resultBitmap == null && photoData.previewBitmap == null && photoData.cropped) {
                photoData.cropped = false;
                newPhotoData.cropped = false;
                EraserLog.logInfo("PhotoAndMaskLoader", "loadInBackground: restoring mask from backup ...");
                mask = BitmapBackupManager.getInstance(getContext().getApplicationContext()).restore("mask");
                restored = true;
            } else {
                mask = newPhotoData.previewBitmap;
                // Both previewBitmap fields are cleared before recycleBitmaps runs, so neither
                // object refers to the mask at that point. The local mask reference keeps it for
                // reuse below.
                photoData.previewBitmap = null;
                newPhotoData.previewBitmap = null;
                photoData.recycleBitmaps();
                newPhotoData.recycleBitmaps();
            }
            // A restore that yields no bitmap ends the load with null.
            if (restored && mask == null) {
                EraserLog.logWarning("PhotoAndMaskLoader", "loadInBackground: problem restoring mask!!!");
                return null;
            }
            if (restored) {
                // After a restore, the helper gets the mask's width and height as its target size
                // and a memory budget of 6 before loading.
                Point2F size = new Point2F();
                size.x = mask.getWidth();
                size.y = mask.getHeight();
                photoHelper.setTargetSize(size);
                photoHelper.setMemoryBudget(6);
                EraserLog.logInfo("PhotoAndMaskLoader", "loadInBackground: restoring mask from backup ok");
            }
            EraserLog.logDebug("PhotoAndMaskLoader", "loadInBackground: invoking GC ...");
            Runtime.getRuntime().gc();
            EraserLog.logInfo("PhotoAndMaskLoader", "loadInBackground: loading photoData ...");
            photoHelper.loadPhotoOrLandscape(newPhotoData);

            // With a rotation, a loaded photo, a mask and a source URI, the preview becomes a
            // rotated copy of the mask and the original is recycled. Otherwise the mask replaces
            // any preview the helper produced, after recycling that preview.
            if (rotation != 0 && newPhotoData.resultBitmap != null && mask != null && newPhotoData.hasSourceUri()) {
                newPhotoData.previewBitmap = photoHelper.rotateBitmap(mask, rotation);
                mask.recycle();
            } else if (newPhotoData.resultBitmap != null && (mask != null)) {
                // recycle previous preview bitmap
                if (newPhotoData.previewBitmap != null) {
                    newPhotoData.previewBitmap.recycle();
                }
                // use the mask as is
                newPhotoData.previewBitmap = mask;
            }
            // Success needs a result bitmap, and with requireMask also a preview bitmap.
            success = newPhotoData.resultBitmap != null;
            if (requireMask && newPhotoData.previewBitmap == null) {
                success = false;
            }

        } catch (IOException | OutOfMemoryError e) {
            EraserLog.logWarning("PhotoAndMaskLoader", "loadInBackground: error " + e.toString());
            error = e;
            e.printStackTrace();
            // The mask is recycled here because the new PhotoData holding it is discarded on
            // failure.
            if (mask != null) {
                mask.recycle();
            }
            success = false;
        }

        EraserLog.logInfo("PhotoAndMaskLoader", "loadInBackground: success=%b", success);
        return success ? newPhotoData : null;
    }

    /**
     * Set to true if load will fail without a valid mask.
     */
    public void setRequireMask(boolean requireValidMask) {
        this.requireMask = requireValidMask;
    }
}
