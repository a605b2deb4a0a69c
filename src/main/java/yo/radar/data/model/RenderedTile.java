/*
 * Parses the capabilities JSON into a map of LayerImage by layer id and stamps the result with the
 * load time the cache uses to judge its age.
 */
package yo.radar.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import yo.radar.api.capabilities.LayerImage;

/**
 * The radar server's capabilities: the image layers it serves, by layer id.
 */
public class RenderedTile {
    private final Map<Integer, LayerImage> layers = new HashMap<>();
    /**
     * The time passed to parse; the cache compares it against the clock to decide when to load
     * again.
     */
    public final long loadTime;

    public RenderedTile(long loadTime) {
        this.loadTime = loadTime;
    }

    public LayerImage get(int layerId) {
        // Returns null for a layer id the server did not list; GlobalTileRequest fails the tile in
        // that case.
        return layers.get(layerId);
    }

    /**
     * Reads {"layers":[{"id":..,"times":{"first":..,"last":..,"step":..}}]}.
     */
    public static RenderedTile parse(String json, long loadTime) throws JSONException {
        RenderedTile result = new RenderedTile(loadTime);
        // A missing layers array, times object or number makes org.json throw JSONException, so
        // one bad layer fails the whole parse.
        JSONArray layers = new JSONObject(json).getJSONArray("layers");
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            JSONObject times = layer.getJSONObject("times");
            int id = layer.getInt("id");
            // When two entries share an id, only the later one stays in the map.
            result.layers.put(id, new LayerImage(id, new LayerImage.Times(times.getLong("first"), times.getLong("last"), times.getLong("step"))));
        }
        return result;
    }
}
