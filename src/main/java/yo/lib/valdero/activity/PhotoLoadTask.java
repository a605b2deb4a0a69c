package yo.lib.valdero.activity;

import android.os.AsyncTask;

import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.core.PhotoLandscapeHelper;

/**
 * Reads the photo (and the mask of an existing landscape) off the main thread.
 */
class PhotoLoadTask extends AsyncTask<Void, Void, Exception> {
    final ValdeRoActivity activity;
    final PhotoLandscapeHelper helper;
    final PhotoData photoData;

    PhotoLoadTask(ValdeRoActivity activity, PhotoLandscapeHelper helper, PhotoData photoData) {
        this.activity = activity;
        this.helper = helper;
        this.photoData = photoData;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            helper.loadPhotoOrLandscape(photoData);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        activity.onPhotoLoaded(photoData, error);
    }
}
