/*
 * Converts location ids: normalizeId maps null or empty to null, keeps "#" and colon-prefixed ids,
 * and prefixes bare ids with "gn:". idToNumber strips up to the first colon.
 */
package yo.lib.model.location;

public class LocationUtil {

    public static String normalizeId(String id) {
        if (id == null) return null;
        if ("".equals(id)) return null;
        if (id.indexOf("#") == 0) return id;
        if (id.indexOf(":") == -1) id = "gn:" + id;
        return id;
    }

    public static String idToNumber(String id) {
        if (id == null) return null;
        int i = id.indexOf(":");
        if (i != -1) return id.substring(i + 1);
        return id;
    }

}
