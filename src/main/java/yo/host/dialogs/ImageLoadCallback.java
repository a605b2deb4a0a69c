/*
 * Picasso callback that only logs the outcome of an image load: success at debug level, failure as
 * an error.
 */
package yo.host.dialogs;

import app.runtime.AppLog;
import com.squareup.picasso.Callback;

final class ImageLoadCallback implements Callback {
    public void onSuccess() {
        AppLog.debug("loadWithPicasso(), onSuccess()");
    }

    public void onError() {
        AppLog.error("loadWithPicasso(), image loading, onError()");
    }
}
