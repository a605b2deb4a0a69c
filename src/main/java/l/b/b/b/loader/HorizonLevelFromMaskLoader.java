/*
 * Finds a horizon level in the mask held by the shared PhotoData's preview bitmap and writes it
 * into the landscape manifest, scaled up by the photo's sample size. loadInBackground runs the
 * detection on the loader's worker thread. When nothing is found and the manifest has no level
 * yet, it falls back to half the result bitmap's height. setPhotoData must be called before the
 * loader starts, since both methods dereference the field. Results travel through the manifest,
 * not through the null return value.
 */
package l.b.b.b.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.AsyncTaskLoader;

import app.valdero.util.EraserLog;

import yo.lib.valdero.core.PhotoData;

public class HorizonLevelFromMaskLoader extends AsyncTaskLoader {
    private PhotoData photoData;

    public HorizonLevelFromMaskLoader(Context context) {
        super(context);
    }

    /**
     * Returns false when there is no preview bitmap or no sampled pixel is non-zero; otherwise it
     * stores a level and returns true. The scan direction follows the manifest rotation. In bitmap
     * coordinates the edge found is the lowest mask pixel for 0, the highest for 180, the
     * rightmost for 90 and the leftmost for 270.
     */
    private boolean detectHorizonLevel(){

        if (photoData.previewBitmap == null) {
            return false;
        }

        EraserLog.logInfo("HorizonLevelFromMaskLoader", "detectHorizonLevel:");

        int rotation = photoData.landscapeInfo.getManifest().getRotation();

        Bitmap bitmap = photoData.previewBitmap ;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Copies every pixel into one row-major array indexed as y * w + x, so the loops below
        // read plain ints instead of querying the bitmap per pixel.
        int cacheCount = w*h;
        int[] cache = new int[cacheCount];
        bitmap.getPixels(cache, 0, w, 0, 0, w, h);

        Point horizonDetectedPoint = new Point();

        // For 0 and 180 only every tenth column is sampled: w = 400 gives columns 0, 40, ..., 360.
        // For 90 and 270 (odd multiples of 90), rows are sampled every h / 10 instead, and every
        // pixel of a sampled row is read.
        int scanLineSpace = w / 10;
        int condition = rotation / 90;
        int scanColumnSpace = 0;
        if (condition % 2 != 0) { //水平移动的水平线 不用扫描每个像素点
            scanColumnSpace = h / 10;
            scanLineSpace = 1;

        }

        int iterations = 0;
        boolean horizonDetected = false;
        int start = 0;
        if (rotation == 90) {

            // Each sampled row is read from the right edge leftwards. A hit sets start to its x,
            // so later rows stop at that column and only a pixel further right can replace it. The
            // result is the rightmost mask pixel over all sampled rows.
            start = 0;
            //从上到下遍历
            for (int y = 0; y < h; y += scanColumnSpace) {
                //在水平线上从右向左遍历
                for (int x = w - 1; x > start; x--) {
                    iterations++;
                    if (cache[y * w + x] != 0) {
                        horizonDetectedPoint.x = x;
                        horizonDetectedPoint.y = y;
                        horizonDetected = true;
                        start = x;
                        break;
                    }
                    if (horizonDetectedPoint.x != 0) {
                        if (horizonDetectedPoint.x == x) {
                            break;
                        }
                    }
                }
            }

        } else if (rotation == 180) {

            // Columns are read top-down, and a hit lowers start to its row, so later columns look
            // only above it. The point ends as the topmost hit across the sampled columns.
            start = h;

            for (int x = 0; x < w; x += scanLineSpace) {

                for (int y = 0; y < start; y++) {
                    iterations++;
                    if (cache[y * w + x] != 0) {
                        horizonDetectedPoint.x = x;
                        horizonDetectedPoint.y = y;
                        horizonDetected = true;
                        start = y;
                        break;
                    }
                    if (horizonDetectedPoint.y != 0) {
                        if (horizonDetectedPoint.y == y) {
                            break;
                        }
                    }
                }
            }
        } else if (rotation == 270) {

            // Rows are read from the left edge, and a hit shrinks start to its x, so the final
            // point is the leftmost hit over the sampled rows.
            start = w;

            for (int y = 0; y < h; y += scanColumnSpace) {

                for (int x = 0; x < start; x++) {
                    iterations++;
                    if (cache[y * w + x] != 0) {
                        horizonDetectedPoint.x = x;
                        horizonDetectedPoint.y = y;
                        horizonDetected = true;
                        start = x;
                        break;
                    }
                    if (horizonDetectedPoint.x != 0) {
                        if (horizonDetectedPoint.x == x) {
                            break;
                        }
                    }
                }
            }
        } else {

            //默认是 0
            start = 0;

            // Default branch, taken for 0 and any other value. Columns are read bottom-up, and
            // each hit raises start, so later columns only look below it; the point ends at the
            // lowest mask pixel. Row 0 is never examined.
            for (int x = 0; x < w; x += scanLineSpace) {
                for (int y = h - 1; y > start; y--) {
                    iterations++;
                    if (cache[y * w + x] != 0) {
                        horizonDetectedPoint.x = x;
                        horizonDetectedPoint.y = y;
                        horizonDetected = true;
                        start = y;
                        break;
                    }
                    if (horizonDetectedPoint.y != 0) {
                        if (horizonDetectedPoint.y == y) {
                            break;
                        }
                    }
                }
            }
        }

        // iterations counts the pixels actually read, logged beside the full count w*h to show how
        // much the sampling and narrowing skipped.
        EraserLog.logInfo("HorizonLevelFromMaskLoader", "detectHorizonLevel: horizonDetected=%b, iterations=%d instead of %d", horizonDetected, iterations, cacheCount);

        if (!horizonDetected) {
            return false;
        }

        // Rotation 0 keeps this value, the hit row times sampleSize: row 180 with sampleSize 4
        // gives 720. The other rotations set it again below with a value measured along the
        // rotated axis.
        photoData.landscapeInfo.getManifest().setHorizonLevel(horizonDetectedPoint.y * photoData.sampleSize);
        if (rotation == 90) {
            // For 90 the level is one column right of the hit, capped at w - 1, times sampleSize.
            photoData.landscapeInfo.getManifest().setHorizonLevel( Math.min( horizonDetectedPoint.x+1, w-1) *photoData.sampleSize);
        } else if (rotation == 180) {
            // For 180 the level is counted from the bottom edge to one row above the hit, clamped
            // at 0. With h = 300, y = 50 and sampleSize 4 this gives (300 - 49) * 4 = 1004.
            photoData.landscapeInfo.getManifest().setHorizonLevel((h-Math.max( 0, horizonDetectedPoint.y-1) )* photoData.sampleSize);
        }else if (rotation == 270) {
            // For 270 the level is the distance from the right edge to one column left of the hit,
            // clamped at 0, times sampleSize.
            photoData.landscapeInfo.getManifest().setHorizonLevel((w-Math.max( 0, horizonDetectedPoint.x-1)) * photoData.sampleSize);
        }
        return true;
    }

    @Override
    public Object loadInBackground() {
        // A failed detection keeps any level already set. Otherwise the middle of the result
        // bitmap is used, halved with integer division: height 301 and sampleSize 4 give 150 * 4 =
        // 600.
        boolean detected = detectHorizonLevel();
        EraserLog.logInfo("HorizonLevelFromMaskLoader", "loadInBackground: detected=%b", detected);
        if (!detected) {
            // if horizon level is not set or was not previously modified, then set it to middle
            if (!photoData.landscapeInfo.getManifest().isHorizonLevelSet()) {
                photoData.landscapeInfo.getManifest().setHorizonLevel(photoData.resultBitmap.getHeight() / 2 * photoData.sampleSize);
            }
        }
        return null;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad on every start reruns the detection instead of delivering a cached result.
        forceLoad();
    }

    public void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }
}
