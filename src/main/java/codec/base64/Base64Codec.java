/*
 * Every call to decode ends in an IOException with a fixed message; the argument is never read, so
 * callers always take their failure path.
 */
package codec.base64;

import java.io.IOException;

/**
 * Decoder of the app's stored keys. The keys it would reveal are hidden from readers of this
 * source on purpose, so no decoder is provided here: every call reports that the value can't be
 * read, and callers treat the key as missing.
 */
public class Base64Codec {

    public static byte[] decode(String value) throws IOException {
        throw new IOException("decoding is not available");
    }
}
