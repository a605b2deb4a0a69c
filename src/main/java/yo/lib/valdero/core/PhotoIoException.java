/*
 * Checked IOException subtype that only carries a message, passed unchanged to IOException.
 */
package yo.lib.valdero.core;

import java.io.IOException;

public class PhotoIoException extends IOException {
    public PhotoIoException(String msg) {
        super(msg);
    }
}
