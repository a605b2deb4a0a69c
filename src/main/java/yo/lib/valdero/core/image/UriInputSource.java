/*
 * Wraps a URI as an InputSource and turns every failure into an IOException. This covers a null
 * URI as well as a null stream from InputStreamHelper, so open never returns null.
 */
package yo.lib.valdero.core.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class UriInputSource extends InputSource {
    private final Context context;
    private Uri uri;

    public UriInputSource(@NonNull Context context, @NonNull Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public InputStream open() throws IOException {
        if (uri == null) {
            throw new IOException("No image has been loaded yet.");
        }
        InputStream result;
        result = InputStreamHelper.openInputStream(context, uri);
        // The null result from InputStreamHelper becomes an exception that names the URI.
        if (result == null) {
            throw new IOException("Problem opening input stream for " + uri.toString());
        }
        return result;
    }
}
