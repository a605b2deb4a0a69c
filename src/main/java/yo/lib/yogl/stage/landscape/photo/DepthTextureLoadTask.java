/*
 * Loads one image from a landscape, stored either as a zip archive or as a directory, into a pixel
 * buffer for a BaseTexture, as a task the user may retry. doStart and doRetry both call load,
 * which starts a worker thread running loadBitmaps. That method picks a power-of-two sample size
 * from the image width against the larger screen side, decodes with the EXIF rotation applied, and
 * doubles the sample size after each OutOfMemoryError, up to 16. The outcome returns through
 * myThreadController.post, where finish or errorFinish runs and doFinish hands the buffer to the
 * texture.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.LoaderError;
import app.bitmap.BitmapUtils;
import app.bitmap.BytePixelBuffer;
import app.display.BaseTexture;
import app.display.TexturedSprite;
import app.task.composite.TaskEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rs.lib.gl.TextureUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

class DepthTextureLoadTask extends TexturedSprite {

    private LandscapeInfo myLandscapeInfo;
    private final String myFileName;
    private Bitmap myBitmap;
    /**
     * Decode divisor, later stored as the texture's mipLevels on success.
     */
    private int mySampleSize;
    private BytePixelBuffer myPixelBuffer;
    /**
     * openInputStream reads from myZipFile when it is set, otherwise from myLandscapeDir.
     */
    private ZipFile myZipFile;
    private File myLandscapeDir;

    public DepthTextureLoadTask(BaseTexture bt, LandscapeInfo li, String fileName) {
        super(bt);
        myLandscapeInfo = li;
        myFileName = fileName;
        userCanRetryAfterError = true;
    }

    private void load() {
        String loadPath = myLandscapeInfo.getLocalPath() + "/" + myFileName;
        File file = new File(loadPath);
        if (file.isFile() && !file.exists()) {
            errorFinish(new LoaderError("error", "file missing"));
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadBitmaps();
            }
        }).start();

    }

    /**
     * Runs on the worker thread; every return goes through onBitmapsThreadError or
     * onBitmapsThreadSuccess, which close the zip and post the outcome back.
     */
    @WorkerThread
    private void loadBitmaps() {
        String landscapePath = myLandscapeInfo.getLocalPath();
        File landscapeFile = new File(landscapePath);
        // A landscape path naming a file is opened as a zip archive; anything else is treated as a
        // directory.
        boolean realFile = landscapeFile.isFile();
        try {
            if (realFile) {
                if (!landscapeFile.exists()) {
                    onBitmapsThreadError(new LoaderError("error", "file NOT found " + landscapePath));
                    return;
                }
                myZipFile = new ZipFile(landscapeFile.getAbsolutePath());
            } else {
                myLandscapeDir = landscapeFile;
            }
        } catch (FileNotFoundException e) {
            onBitmapsThreadError(new LoaderError(e));
            return;
        } catch (IOException e) {
            onBitmapsThreadError(new LoaderError(e));
            return;
        }

        mySampleSize = 1;
        InputStream inputStream = null;
        try {
            inputStream = openInputStream(myFileName);
            if (inputStream == null) {
                onBitmapsThreadError(new LoaderError("error", "Can't open " + myFileName));
                return;
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions, then the stream is closed and reopened for
            // the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opt);
            IoUtils.closeSilently(inputStream);
            int conGlw = DeviceConfig.width();
            int conGlh = DeviceConfig.height();

            int conBmpW = opt.outWidth;
            int conBmpH = opt.outHeight;

            // Ratio of image width to the larger screen side, floored and rounded to a power of
            // two, e.g. width 4000 against 1920 gives 2.08, floored to 2.
            float scaleWider = (float) conBmpW / Math.max(conGlw, conGlh);
            int maxDenom = (int) Math.floor(scaleWider);
            maxDenom = GeneralUtils.previousPowerOfTwo(maxDenom);
            mySampleSize = maxDenom;
        } catch (IOException e) {
            IoUtils.closeSilently(inputStream);
            onBitmapsThreadError(new LoaderError(e));
            return;
        }

        int maxSampleSize = 16;
        // Success breaks out before the doubling, while an OutOfMemoryError falls through to it:
        // 2, 4, 8, 16, then 32 ends the loop. The finally recycles the bitmap on every pass,
        // success included, as only the pixel buffer is kept.
        while (mySampleSize <= maxSampleSize) {
            try {
                myBitmap = readBitmap();
                long t = System.currentTimeMillis();
                int textureFormat = myBitmap.getConfig() == Bitmap.Config.ALPHA_8 ? TextureUtil.FORMAT_ALPHA : TextureUtil.FORMAT_DEFAULT;
                myPixelBuffer = TextureUtil.createPixelBuffer(myBitmap, textureFormat);
                break;
            } catch (IOException e) {
                onBitmapsThreadError(new LoaderError(e));
                return;
            } catch (OutOfMemoryError e) {
                // retry with a larger sample size
            } finally {
                recycleBitmaps();
            }
            mySampleSize *= 2;
        }

        // Also reached when the first sample size already exceeds 16, since the loop then never
        // runs.
        if (mySampleSize > maxSampleSize) {
            onBitmapsThreadError(new LoaderError("error", "Can't load landscape"));
            return;
        }

        onBitmapsThreadSuccess();
    }

    private void closeZipFile() {
        IoUtils.closeSilently(myZipFile);
        myZipFile = null;
    }

    private void onBitmapsThreadError(final LoaderError error) {
        closeZipFile();
        myThreadController.post(new Runnable() {

            @Override
            public void run() {
                AppLog.runningThreadCount--;
                errorFinish(error);
            }
        });
    }

    private void onBitmapsThreadSuccess() {
        closeZipFile();
        // Nothing is posted once the controller is disposed, and a cancelled task is not finished.
        if (myThreadController.isDisposed()) return;
        myThreadController.post(new Runnable() {

            @Override
            public void run() {
                if (isCancelled()) return;
                AppLog.runningThreadCount--;
                finish();
            }
        });

    }

    /**
     * Returns null when the entry or file is missing.
     */
    private InputStream openInputStream(String name) throws IOException {
        if (myZipFile != null) {
            ZipEntry entry = myZipFile.getEntry(name);
            if (entry == null) return null;
            return myZipFile.getInputStream(entry);
        }
        File file = new File(myLandscapeDir, name);
        if (!file.exists()) return null;
        return new FileInputStream(file);
    }

    private Bitmap readBitmap() throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = mySampleSize;
	    opt.inMutable = true;
        Bitmap output = null;
        InputStream instr = null;
        try {
            instr = openInputStream(myFileName);
            // EXIF parsing consumes the stream, so it must support reset; a buffered wrapper
            // provides that.
            if (!instr.markSupported()) {
                instr = new BufferedInputStream(instr);
            }
            // read the EXIF rotation, then rewind the stream to decode the image
            int rotationAngle = ExifUtils.getRotation(instr);
            instr = resetStream(instr, myFileName);
            output = BitmapFactory.decodeStream(instr, null, opt);
            // An image that cannot be decoded is deleted from a directory landscape and reported
            // as an IOException, which ends the sample loop with an error.
            if (output == null) {
                removeBrokenFile();
                throw new IOException("Can't load photo");
            }
            output = BitmapUtils.rotateBitmap(output, rotationAngle);
        } catch (OutOfMemoryError e) {
            // The partial bitmap is recycled and the error rethrown so the caller retries with a
            // larger sample size.
            if (output != null) {
                output.recycle();
            }
            throw e;
        } finally {
            IoUtils.closeSilently(instr);
        }
        return output;
    }

    private void recycleBitmaps() {
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
    }

    private void removeBrokenFile() {
        if (myZipFile != null) return;
        File file = new File(myLandscapeDir, myFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * If the stream cannot be rewound, it is closed and the file is opened again.
     */
    private InputStream resetStream(InputStream instr, String name) throws IOException {
        try {
            instr.reset();
            return instr;
        } catch (IOException e) {
            IoUtils.closeSilently(instr);
        }
        //not very fast, but ok
        return openInputStream(name);
    }

    @Override
    protected void doFinish(TaskEvent e) {
        super.doFinish(e);
        if (isCancelled()) return;
        if (myError != null) return;
        // Only a successful, uncancelled load hands its pixel buffer to the texture.
        myBaseTexture.reset(myPixelBuffer);
        myBaseTexture.mipLevels = mySampleSize;
    }

    @Override
    protected void doRetry(boolean wasWarning) {
        load();
    }

    /**
     * Each call to create makes a new task with the same texture, landscape and file name.
     */
    public static class Builder extends TextureFactory {

        private final BaseTexture myTexture;
        private final LandscapeInfo myLandscapeInfo;
        private final String myFileName;

        public Builder(BaseTexture texture, LandscapeInfo landscapeInfo, String fileName) {
            myTexture = texture;
            myLandscapeInfo = landscapeInfo;
            myFileName = fileName;
        }

        @Override
        public TexturedSprite create() {
            return new DepthTextureLoadTask(myTexture, myLandscapeInfo, myFileName);
        }

    }

    @Override
    protected void doStart() {
        load();
    }

}
