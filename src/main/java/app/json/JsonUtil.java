/*
 * Static helpers for reading and writing org.json objects from assets, streams and files, for
 * putting and getting typed values, and for walking slash-separated paths such as "a/b/c". Most
 * put and get helpers ignore a null target or return the caller's default, and they catch
 * JSONException and pass it to AppLog instead of rethrowing. getPath does all path navigation.
 * getNode, getOrCreateObject, getOrCreateArray, remove and recreateObject build on it, and
 * putArrayAtPath calls back into getOrCreateObject. The int and long getters read the value as
 * text through getString and then parse it.
 */
package app.json;

import app.runtime.App;
import app.runtime.AppLog;
import app.valdero.util.FileUtils;
import rs.lib.util.GeneralUtils;
import rs.lib.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {


    /**
     * A null object gives null; otherwise this is org.json's compact single-line form.
     */
    public static String toText(JSONObject rs) {
        if (rs == null) return null;
        return rs.toString();
    }

    /**
     * The asset is opened through the app's asset manager, decoded as UTF-8 and parsed as one JSON
     * object.
     */
    public static JSONObject readAsset(String path) throws IOException, JSONException {
        InputStream is = App.getInstance().getAssets().open(path);
        // Reads the asset to its end, so the parser sees the whole content.
        byte[] buffer = FileUtils.readStreamToBytes(is);
        String json = new String(buffer, "UTF-8");
        JSONObject rs = new JSONObject(json);
        // The stream is closed only after parsing. A failure to close is printed, and the parsed
        // object is still returned.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * Decodes with the platform default charset, since no charset is passed, and appends 8096-char
     * chunks until read returns -1. The stream is not closed here, so the caller still owns it.
     */
    public static JSONObject readStream(InputStream inStream) throws IOException, JSONException {
        Reader reader = new InputStreamReader(inStream);
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8096];
        while(true) {
            int count = reader.read(buffer);
            if (count == -1) break;

            sb.append(buffer, 0, count);
        }

        String s = sb.toString();
        // Empty input gives null instead of a JSONException, so RsLocale.loadLocale treats an
        // empty stream the same as one it could not read.
        if ("".equals(s)) return null;

        JSONObject rs = new JSONObject(s);
        return rs;
    }

    public static JSONObject readFile(File file) throws IOException, JSONException {
        FileReader reader = new FileReader(file);
        char[] buffer = new char[(int) file.length()];
        reader.read(buffer);
        String json = new String(buffer);
        reader.close();
        // A zero-length file gives an empty buffer and so returns null, the same as readStream.
        if ("".equals(json)) return null;
        JSONObject rs = new JSONObject(json);
        return rs;
    }

    /**
     * A null object writes nothing. The PrintWriter is flushed but not closed, so the caller's
     * stream stays open; writeToFile is the method that closes it.
     */
    public static void writeTo(OutputStream outStream, JSONObject rs) {
        if (rs == null) return;
        String json = rs.toString();
        PrintWriter writer = new PrintWriter(outStream);
        writer.write(json);
        writer.flush();
    }

    /**
     * Opening the FileOutputStream creates or truncates the file before anything is written. A
     * null object therefore leaves an empty file, which readFile later reads back as null.
     */
    public static void writeToFile(File file, JSONObject rs) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        try {
            JsonUtil.writeTo(fos, rs);
        }  finally {
            fos.close();
        }
    }

    /**
     * There is no null check on target, so a null target throws NullPointerException. A
     * JSONException from put is only logged.
     */
    public static void putObject(JSONObject target, String nm, JSONObject jo) {
        try {
            target.put(nm, jo);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    public static void putArray(JSONObject target, String nm, JSONArray jo) {
        try {
            target.put(nm, jo);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Behaves like putObject, except that a null target is ignored.
     */
    public static void putObjectQuietly(JSONObject target, String nm, JSONObject jo) {
        if (target == null) return;
        try {
            target.put(nm, jo);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * The value is stored only when it differs from originValue, so the JSON keeps only changed
     * settings. For example, value=true with originValue=true removes nm, and value=false with
     * originValue=true stores false.
     */
    public static void putBooleanIfChanged(JSONObject target, String nm, boolean value, boolean originValue) {
        if (target == null) return;
        try {
            if (value == originValue) {
                target.remove(nm);
                return;
            }

            target.put(nm, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }


    /**
     * NaN removes the key instead of storing it. This matches getDouble, which reads an absent key
     * back as NaN.
     */
    public static void putDouble(JSONObject target, String nm, double value) {
        if (target == null) return;
        if (Double.isNaN(value)) {
            target.remove(nm);
            return;
        }

        try {
            target.put(nm, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Returns null when the target is null, when the key is absent, or when reading the key fails.
     */
    static public String getString(JSONObject target, String nm) {
        return getStringOrDefault(target, nm, null);
    }

    static public String getStringOrDefault(JSONObject target, String nm, String defaultValue) {
        if (target == null) return defaultValue;

        // The has() check lets an absent key return the default without logging; only a real read
        // failure is logged.
        if (!target.has(nm)) return defaultValue;
        try {
            return target.getString(nm);
        } catch (JSONException e) {
            AppLog.logException(e);
            return defaultValue;
        }
    }

    static public void putString(JSONObject target, String path, String value) {
        if (target == null) return;

        try {
            target.put(path, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * An index out of range makes JSONArray.get throw, which is logged here, and null is returned.
     */
    static public Object getItem(JSONArray a, int index) {
        Object item = null;
        try {
            item = a.get(index);
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return item;
    }

    public static void putInt(JSONObject jsonKeys, String key, int value) {
        if (jsonKeys == null) return;
        try {
            jsonKeys.put(key, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    static public void putLong(JSONObject target, String path, long value) {
        if (target == null) return;

        try {
            target.put(path, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * The value is read as text and converted with GeneralUtils.parseFloatSafe. A null json or an
     * absent key returns defaultValue.
     */
    public static float getFloatOrDefault(JSONObject json, String name, float defaultValue) {
        if (json == null) return defaultValue;
        try {
            if (!json.has(name)) return defaultValue;

            float value = GeneralUtils.parseFloatSafe(json.getString(name));
            return value;
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return Float.NaN;
    }

    public static void putBoolean(JSONObject target, String path, boolean value) {
        if (target == null) return;

        try {
            target.put(path, value);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Returns defaultValue for a null target, an absent key or a value that cannot be read as a
     * boolean.
     */
    static public boolean getBoolean(JSONObject target, String nm, boolean defaultValue) {
        if (target == null) return defaultValue;
        if (!target.has(nm)) return defaultValue;
        try {
            return target.getBoolean(nm);
        } catch (JSONException e) {
            AppLog.logException(e);
            return defaultValue;
        }
    }

    /**
     * Only a successful Integer.parseInt overwrites value. Text such as "1.5" or "abc" is
     * therefore reported through AppLog.assertFail and still gives defaultValue, and a null json
     * or an absent key returns defaultValue without any report.
     */
    public static final int getIntOrDefault(JSONObject json, String name, int defaultValue) {

        int value = defaultValue;
        String stringValue = getString(json, name);
        if (stringValue == null) {
            return value;
        }

        try {
            value = Integer.parseInt(stringValue);
        }  catch (NumberFormatException e) {
            AppLog.assertFail("JsonUtil.getInt(), error parsing integer: " + e.getMessage() + ", attribute=" + name + ", value=" + stringValue);
        }

        return value;

    }

    /**
     * Same flow as getIntOrDefault, but parses with Long.parseLong.
     */
    public static long getLongOrDefault(JSONObject json, String name, long defaultValue) {

        long value = defaultValue;
        String stringValue = getString(json, name);
        if (stringValue == null) {
            return value;
        }

        try {
            value = Long.parseLong(stringValue);
        }  catch (NumberFormatException e) {
            AppLog.assertFail("JsonUtil.getInt(), error parsing integer: " + e.getMessage() + ", attribute=" + name + ", value=" + stringValue);
        }

        return value;
    }

    /**
     * -1 is used as the absent marker, so a stored -1 cannot be told apart from a missing key.
     */
    public static final int getInt(JSONObject json, String name) {
        return getIntOrDefault(json, name, -1);
    }

    /**
     * Resolves name as a slash path. A lone object found there is wrapped in a new one-element
     * array, which replaces it in the parent, so {"a":{"x":1}} with name "a" becomes
     * {"a":[{"x":1}]}. Any other non-null, non-array value throws RuntimeException. An absent node
     * gives null, unless isCreate is set, in which case an empty array is stored at the path.
     */
    public static JSONArray getOrCreateArray(JSONObject parent, String name, boolean isCreate) {

        Object node = getNode(parent, name);
        if (node instanceof JSONObject) {
            JSONArray a = new JSONArray();
            a.put(node);
            try {
                putArrayAtPath(parent, name, a);
            }
            catch (org.json.JSONException e) {
                AppLog.logException(e);
            }
            return a;
        }

        if (node instanceof JSONArray) return (JSONArray)node;
        if (node != null) {
            throw new RuntimeException("unexpected, name=" + name +  ", parent...\n" + toText(parent));
        }

        if (!isCreate) return null;

        JSONArray a = new JSONArray();
        try {
            putArrayAtPath(parent, name, a);
        }
        catch (org.json.JSONException e) {
            AppLog.logException(e);
        }
        return a;
    }

    /**
     * Splits the path at its last '/'. The part before it names the containing object, which is
     * created if missing, and the part after it is the key: "a/b/c" stores under "c" inside the
     * object at "a/b". Without a slash, i is -1 and substring(0) is the whole path, so the array
     * goes straight onto parent.
     */
    private static void putArrayAtPath(JSONObject parent, String path, JSONArray a) throws JSONException {
        int i = path.lastIndexOf('/');
        JSONObject target = i == -1 ? parent : getOrCreateObject(parent, path.substring(0, i), true);
        if (target == null) return;
        target.put(path.substring(i + 1), a);
    }

    /**
     * The value as the JSON holds it (string, number, boolean, object or array), or null.
     */
    static public Object getValue(JSONObject parent, String name) {
        return parent == null ? null : parent.opt(name);
    }



    /**
     * Never creates an array, but it can still turn a lone object at name into a one-element
     * array, as getOrCreateArray does.
     */
    public static JSONArray getArray(JSONObject presets, String name) {

        return getOrCreateArray(presets, name, false);
    }

    /**
     * An existing JSONArray is returned as the same instance; any other value is wrapped in a new
     * one-element array.
     */
    public static JSONArray toArray(Object arrayOrItem) {

        final JSONArray a;
        if (arrayOrItem instanceof JSONArray) a = (JSONArray)arrayOrItem;
        else {
            a = new JSONArray();
            a.put(arrayOrItem);
        }

        return a;
    }

    /**
     * The value at name must be an object. Any other value is logged and then either throws
     * IllegalArgumentException, when AppLog.throwOnError is set, or returns null.
     */
    public static JSONObject getOrCreateObject(JSONObject parent, String name, boolean isCreate) {

        Object node = getPath(parent, name, isCreate);
        if (node == null) return null;
        if (!(node instanceof JSONObject)) {
            String errorMessage = "child is not a JSONObject, path=" + name + ", parent...\n" + toText(parent);
            AppLog.error(errorMessage);
            if (AppLog.throwOnError) throw new IllegalArgumentException(errorMessage);
            return null;
        }

        JSONObject rs = (JSONObject) node;
        return rs;
    }

    /**
     * PathUtil splits the path into a parent path and a final key, and the key is removed from the
     * object found at the parent path.
     */
    static public void remove(JSONObject target, String path) {
        String parentPath = PathUtil.getParent(path);
        JSONObject parent = (JSONObject)getNode(target, parentPath);

        String lastName = PathUtil.getLastSegment(path);
        parent.remove(lastName);
    }

    /**
     * A read-only path lookup; missing segments are never created.
     */
    public static Object getNode(JSONObject parent, String name) {

        Object node = getPath(parent, name, false);
        return node;
    }

    public static JSONObject getObject(JSONObject parent, String name) {
        return getOrCreateObject(parent, name, false);
    }

    /**
     * True when the object has at least one key.
     */
    public static Boolean hasKeys(JSONObject keys) {
        if (keys.keys().hasNext()) return true;
        else return false;
    }

    /**
     * Returns the values of the object at name, not its key names, in the order names() lists
     * them, because toJSONArray maps each name to its value. An object with no keys has null
     * names(), which gives an empty array here.
     */
    public static JSONArray getKeys(JSONObject parent, String name, boolean isCreate) {

        JSONObject o = getOrCreateObject(parent, name, isCreate);
        if (o == null) return null;
        JSONArray names = o.names();
        if (names == null) return new JSONArray();

        try {
            return o.toJSONArray(names);
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return new JSONArray();
    }

    /**
     * Returns NaN for a null parent or a missing key. Otherwise the value is read as text and
     * parsed into a float, so the double returned carries only float precision.
     */
    public static double getDouble(JSONObject parent, String jsonName) {

        if (parent == null || !parent.has(jsonName)) return Double.NaN;
        float value;
        try {
            value = GeneralUtils.parseFloatSafe(parent.getString(jsonName));
        } catch (JSONException e) {
            AppLog.logException(e);
            return Double.NaN;
        }
        return value;
    }

    /**
     * A null text and malformed text both give null; the malformed case is also logged.
     */
    public static JSONObject parseObject(String text) {
        if (text == null) return null;

        JSONObject rs = null;
        try {
            rs = new JSONObject(text);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return rs;
    }

    public static float getFloat(JSONObject parent, String jsonName) {
        return getFloatOrDefault(parent, jsonName, Float.NaN);
    }

    /**
     * The indent of 4 produces multi-line output with four spaces per nesting level.
     */
    public static String toPrettyString(JSONObject o) {

        if (o == null) return null;

        String rs = null;
        try {
            rs = o.toString(4);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return rs;
    }

    /**
     * Walks the path one segment at a time. A null path returns parent itself. A missing segment
     * becomes a new empty object when isCreate is set, and otherwise ends the walk with null. On
     * {"a":{"b":5}}, "a/b" gives 5; on {} with isCreate, it leaves {"a":{"b":{}}} and returns the
     * inner object.
     */
    static public Object getPath(JSONObject parent, String path, boolean isCreate) {

        if (parent == null) return null;

        if (path == null) return parent;

        try {
            if (path.indexOf("/") == -1) {
                // has() is checked before get() because get() throws JSONException for a missing
                // key.
                Object node = parent.has(path) ? parent.get(path) : null;
                if (node == null && isCreate) {
                    node = new JSONObject();
                    parent.put(path, node);
                }

                return node;
            }

            String[] names = path.split("/");
            JSONObject object = parent;

            Object node = null;
            for (int i = 0; i < names.length; i++) {

                String name = names[i];
                node = object.has(name) ? object.get(name) : null;
                if (node == null && isCreate) {
                    node = new JSONObject();
                    object.put(name, node);
                }

                if (node == null) return null;

                // The loop breaks before the object check, so the last segment may hold any JSON
                // type; only intermediate segments must be objects.
                if (i == names.length - 1) break;

                if (!(node instanceof JSONObject)) {
                    AppLog.error("node is not JSONObject, path=" + name);
                    return null;
                }

                object = (JSONObject) node;
            }

            return node;
        }
        catch (org.json.JSONException e) {
            AppLog.error(GeneralUtils.stackTraceToString(e));
        }

        return null;
    }

    /**
     * Any existing value at the path is removed first, so the returned object is always a new
     * empty one. Missing intermediate objects are created on the way.
     */
    public static JSONObject recreateObject(JSONObject parent, String path) {

        Object node = getPath(parent, path, false);
        if (node != null) {
            remove(parent, path);
        }

        node = getPath(parent, path, true);
        return (JSONObject) node;
    }
}
