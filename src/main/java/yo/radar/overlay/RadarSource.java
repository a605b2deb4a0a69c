/*
 * Each constant packs fixed numbers and flags for one radar layer. These are a code and sub-code,
 * the layer id used in capabilities lookups and tile URLs, a type, the image level, a translucency
 * flag, a flag for times that come from capabilities, and an event name. The getters only return
 * what the constructor stored. For example, the constant declared with layer id 3 and level 7
 * produces tile URLs containing /tile/3/ and level=7.
 */
package yo.radar.overlay;

/**
 * Radar layers. Type 1 layers come from the radar server through its capabilities document
 * (the global cache), type 0 layers are requested tile by tile with no capabilities.
 */
public enum RadarSource {
    NWS_RADAR(1, 0, 0, 0, 0, true, false, "radar_nws"),
    FORECA_NA_RADAR(2, 1, 2, 1, 7, true, false, "radar_foreca_na"),
    FORECA_EU_RADAR(2, 2, 3, 1, 7, true, false, "radar_foreca_eu"),
    FORECA_JAPAN_RADAR(2, 3, 4, 1, 7, true, false, "radar_foreca_jp"),
    FORECA_AUSTRALIA_RADAR(2, 4, 5, 1, 7, true, false, "radar_foreca_au"),
    FORECA_PRECIP_FORECAST(3, 0, 6, 1, 5, true, true, "radar_foreca_forecast"),
    FORECA_PRECIP_FORECAST_15MIN(3, 1, 7, 1, 5, true, true, "radar_foreca_forecast_15min");

    private final int code;
    private final int subCode;
    private final int layerId;
    private final int type;
    private final int level;
    private final boolean translucent;
    private final boolean capabilities;
    private final String eventName;

    /**
     * Argument order matters: code, subCode, layerId, type, level, translucent, capabilities,
     * eventName. Swapping two ints still compiles but changes the URLs.
     */
    RadarSource(int code, int subCode, int layerId, int type, int level, boolean translucent, boolean capabilities, String eventName) {
        this.code = code;
        this.subCode = subCode;
        this.layerId = layerId;
        this.type = type;
        this.level = level;
        this.translucent = translucent;
        this.capabilities = capabilities;
        this.eventName = eventName;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    /**
     * Id of the layer in the capabilities document and in tile urls.
     */
    public int getLayerId() {
        // GlobalTileRequest looks this id up in the capabilities, so a layer absent there fails
        // without a download.
        return layerId;
    }

    /**
     * 1 for layers served through the global tile cache, 0 for local requests.
     */
    public int getType() {
        return type;
    }

    /**
     * Image level asked from the server.
     */
    public int getLevel() {
        return level;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    /**
     * True when the time steps come from the capabilities document instead of a fixed cycle.
     */
    public boolean needsCapabilities() {
        return capabilities;
    }

    public String getEventName() {
        return eventName;
    }
}
