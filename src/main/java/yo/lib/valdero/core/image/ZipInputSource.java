/*
 * Reads a single entry from a ZipFile supplied by the caller, which keeps ownership of that file.
 */
package yo.lib.valdero.core.image;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipInputSource extends InputSource {
    private final ZipEntry entry;
    private final ZipFile zipFile;

    public ZipInputSource(@NonNull ZipEntry entry, @NonNull ZipFile zipFile) {
        this.entry = entry;
        this.zipFile = zipFile;
    }

    @Override
    public InputStream open() throws IOException {
        // Each call opens a new stream for the entry; the caller closes the stream, and the zip
        // file is not closed here.
        return zipFile.getInputStream(entry);
    }
}
