/*
 * Runs thumbnail creation for one landscape off the UI thread and hands the resulting file to a
 * listener on the UI thread. Before calling execute, the caller sets the thumbnail directory, the
 * landscape info and the listener, and passes the archive path, width and height as string
 * arguments. doInBackground delegates to LandscapeThumbnailHelper. onPostExecute then marks the
 * task finished and notifies the listener only when a file was produced.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LandscapeThumbLoadTask extends AsyncTask<String, Void, File> {
    public static final String LOG_TAG = "LandscapeThumbLoadTask";
    private static Paint ourMaskConvertPaint;
    private static Paint ourMaskPaint = new Paint();
    private WeakReference<Activity> myActivity;
    private boolean myIsFinished;
    private LandscapeInfo myLandscapeInfo;
    private Bitmap myMask;
    private Bitmap myPhoto;
    private String myThumbDir;
    private OnThumbResultListener myThumbResultListener;

    public interface OnThumbResultListener {
        void onThumbFileReady(File file);
    }

    public boolean isFinished() {
        return this.myIsFinished;
    }

    static {
        // These are the same paints LandscapeThumbnailHelper uses: one with alpha 180 out of 255
        // for overlaying, and one whose SRC_IN filter recolors every opaque pixel to a single
        // color.
        ourMaskPaint.setAlpha(180);
        ourMaskConvertPaint = new Paint();
        ourMaskConvertPaint.setColorFilter(new PorterDuffColorFilter(0xff84c2ff, PorterDuff.Mode.SRC_IN));
    }

    public void setActivity(Activity activity) {
        this.myActivity = new WeakReference<>(activity);
    }

    public void setLandscapeInfo(LandscapeInfo info) {
        this.myLandscapeInfo = info;
    }

    public void setThumbDir(String thumbDir) {
        this.myThumbDir = thumbDir;
    }

    public void setThumbResultListener(OnThumbResultListener thumbResultListener) {
        this.myThumbResultListener = thumbResultListener;
    }

    protected File doInBackground(String... args) {
        // args[0] is the landscape zip path, and args[1] and args[2] are the width and height
        // parsed as ints. A non-numeric value throws NumberFormatException on the worker thread.
        return new LandscapeThumbnailHelper(this.myThumbDir).createThumbnail(args[0], this.myLandscapeInfo, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // The flag is set before the null check, so isFinished becomes true even when no thumbnail
        // was made.
        this.myIsFinished = true;
        if (file != null && this.myThumbResultListener != null) {
            this.myThumbResultListener.onThumbFileReady(file);
        }
    }
}
