/*
 * Request whose result is a tile's raw bytes, identified by a TileKey; toString reports the key,
 * the success flag and whether any bytes arrived.
 */
package yo.radar.cache;

import java.util.Locale;

import yo.radar.overlay.TileKey;

public abstract class TileRequest extends AbstractRequest<byte[]> {

    public final TileKey params;

    public TileRequest(TileKey params) {
        this.params = params;
    }

    public TileKey getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Null and zero-length arrays both count as no data.
        boolean hasData = getData() != null && getData().length > 0;
        return String.format(Locale.US, "%s, success=%b, hasData=%b", params, isSuccess(), hasData);
    }
}
