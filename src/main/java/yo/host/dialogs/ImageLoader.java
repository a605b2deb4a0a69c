/*
 * Loads an image from a path into an ImageView with Picasso, scaled to fit the view. The given
 * drawable resource is shown as a placeholder while loading, and the outcome is only logged
 * through ImageLoadCallback.
 */
package yo.host.dialogs;

import android.content.Context;
import android.support.annotation.MainThread;
import android.widget.ImageView;

import app.runtime.AppLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {
    @MainThread
    public static void loadImage(Context context, String imagePath, int defImageId, ImageView imageView) {
        Picasso picasso = Picasso.with(context);
        boolean debugMode = AppLog.debugEnabled;
        RequestCreator request = picasso.load(imagePath).fit().placeholder(defImageId);
        ImageLoadCallback callback = new ImageLoadCallback();
        request.into(imageView, callback);
    }
}
