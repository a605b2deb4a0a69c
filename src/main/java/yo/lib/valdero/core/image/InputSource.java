/*
 * Gives a stream to read from a URI or a zip entry.
 */
package yo.lib.valdero.core.image;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputSource {
    public abstract InputStream open() throws IOException;
}
