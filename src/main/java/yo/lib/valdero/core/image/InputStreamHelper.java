/*
 * Opens an input stream for a URI by its scheme: file paths, content-resolver URIs and HTTP(S)
 * fetches. It returns null when a content URI is refused or the scheme is unsupported, so callers
 * must check for null.
 */
package yo.lib.valdero.core.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.valdero.util.EraserLog;
import app.httploader.HttpStreamFetcher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class InputStreamHelper {

    @Nullable
    public static InputStream openInputStream(Context context, @NonNull Uri uri) throws FileNotFoundException {
        // A URI without a scheme is treated as a plain file path.
        if (uri.getScheme() == null) {
            EraserLog.logInfo("InputStreamHelper", "getInputStream: uri scheme null!!!");
            return new FileInputStream(uri.getPath());
        }
        switch (uri.getScheme()) {
            case "file": {
                return new FileInputStream(uri.getPath());
            }
            // This custom scheme is also read directly from its path on disk.
            case "yowindow": {
                return new FileInputStream(uri.getPath());
            }
            case "content": {
                try {
                    // A SecurityException from the content resolver is logged and turned into a
                    // null result rather than thrown.
                    return context.getContentResolver().openInputStream(uri);
                } catch (SecurityException e) {
                    EraserLog.logInfo("InputStreamHelper", "getInputStream: error opening stream " + e);
                    e.printStackTrace();
                    return null;
                }
            }
            case "http":
            case "https": {
                return HttpStreamFetcher.openStream(uri);
            }
        }
        // Any other scheme is logged and yields null.
        EraserLog.logInfo("InputStreamHelper", "getInputStream: unsupported scheme %s", uri.getScheme());
        return null;
    }
}
