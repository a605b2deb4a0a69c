/*
 * Holds a landscape's descriptive and layout settings and converts them to and from JSON.
 * readJson, reached through loadJson or deserialize, overwrites every field from a JSONObject,
 * fills in defaults for absent keys and builds the portrait, landscape, depth and parallax
 * sub-records. writeJson, reached through saveJson or serializeToString, writes a subset of those
 * keys back. Orientation code 1 selects the portrait record and 2 the landscape record, both when
 * reading and when setting. Many accessors are synchronized on the instance, but others, such as
 * the rotation, version and photo accessors, are not.
 */
package yo.lib.yogl.stage.landscape;

import android.support.annotation.Nullable;

import app.display.Point2;
import app.display.Point2F;
import app.json.JsonUtil;
import app.runtime.AppLog;
import app.runtime.FloatRange2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class LandscapeManifest {
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_UNDISCLOSED_SIZE = "undisclosedSize";
    public static final int DEFAULT_VERSION = 1;
    public static final int CURRENT_FORMAT_VERSION = 2;

    private String myName;
    private String myType;
    private String myDescription;
    private FloatRange2 mySkyLevelRange;
    private boolean myAllowPublish;
    private OrientationInfo myPortraitInfo;
    private OrientationInfo myLandscapeInfo;
    private String myPhotoAuthor;
    private String myPhotoUrl;
    private String myPhotoSource;
    private DepthInfo myDepthInfo;
    private ParallaxInfo myParallaxInfo;
    private int myRotation;
    /**
     * Taken from the "version" key, or DEFAULT_VERSION when that key is absent.
     */
    private int myVersion = DEFAULT_VERSION;
    /**
     * Width, height, horizon level and HUD conflict level all use -1 as the "unset" value, which
     * is also what readJson stores when a key is missing.
     */
    private int myHeight = -1;
    private int myWidth = -1;
    private int myHorizonLevel = -1;
    private int myHudConflictLevel = -1;
    /**
     * A manifest built in code starts at CURRENT_FORMAT_VERSION, but readJson stores 1 when
     * "formatVersion" is missing, and isOutlineBlurRequired depends on this.
     */
    private int myFormatVersion = CURRENT_FORMAT_VERSION;
    private boolean myWantSky = true;
    private boolean myIsOutlineBlurRequired = false;


    /**
     * filePath is not used. The stream is parsed into one JSONObject and applied to a new instance
     * through readJson.
     */
    public static LandscapeManifest loadJson (String filePath, InputStream stream) throws IOException, JSONException {
        JSONObject o = JsonUtil.readStream(stream);
        LandscapeManifest info = new LandscapeManifest();
        info.readJson(o);
        return info;
    }

    /**
     * Returns null when the object is absent or when either bound comes back NaN, so callers of
     * getSkyLevelRange must allow for null.
     */
    private synchronized FloatRange2 parseRange(JSONObject o) {
        if (o == null) return null;
        float min = JsonUtil.getFloat(o, "min");
        float max = JsonUtil.getFloat(o, "max");
        if (Float.isNaN(min) || Float.isNaN(max)) {
            return null;
        }
        return new FloatRange2(min, max);
    }

    private DepthInfo readDepthMapJson(JSONObject o, String name) {
        JSONObject map = JsonUtil.getObject(o, name);
        if (map == null) return null;
        DepthInfo mapInfo = new DepthInfo();
        mapInfo.readJson(map);
        return mapInfo;
    }

    /**
     * Builds one orientation record from the pivot and undisclosedSize children, or returns null
     * when the orientation object is absent or has no undisclosed width.
     */
    private OrientationInfo readOrientationJson (JSONObject o, String orientation) {
        JSONObject json = JsonUtil.getObject(o, orientation);
        if (json == null) return null;
        JSONObject pivotJson = JsonUtil.getObject(json, "pivot");
        OrientationInfo info = new OrientationInfo();
        info.setPivot(new Point2(JsonUtil.getInt(pivotJson, "x"), JsonUtil.getInt(pivotJson, "y")));
        JSONObject undisclosedSizeJson = JsonUtil.getObject(json, KEY_UNDISCLOSED_SIZE);
        Point2F undisclosedSize = new Point2F();

        // Only "width" is checked for presence, and "height" is read without a check.
        if (undisclosedSizeJson != null && undisclosedSizeJson.has(KEY_WIDTH)) {
            // The floats are rounded to whole numbers but stored in a Point2F, so a width of
            // 1279.6 becomes 1280.0.
            undisclosedSize.x = Math.round(JsonUtil.getFloat(undisclosedSizeJson, KEY_WIDTH));
            undisclosedSize.y = Math.round(JsonUtil.getFloat(undisclosedSizeJson, KEY_HEIGHT));
            info.setUndisclosedSize(undisclosedSize);
        } else {
            // A missing width drops the whole record, including the pivot already parsed. The
            // record is logged and null is returned instead of the partial record.
            AppLog.assertFail("width missing");
            AppLog.logAnalyticsAssert("LandscapeInfo, read undisclosed-width", "pivot.x=" + info.getPivot().x);
            info = null;
        }

        return info;
    }

    private ParallaxInfo readParallaxMapJson(JSONObject o, String name) {
        JSONObject map = JsonUtil.getObject(o, name);
        if (map == null) return null;
        ParallaxInfo mapInfo = new ParallaxInfo();
        mapInfo.readJson(map);
        return mapInfo;
    }

    /**
     * Writes the pivot and undisclosed size as integer-rounded children under the given key.
     */
    private void writeOrientationJson (OrientationInfo info, JSONObject o, String name) {
        JSONObject json = JsonUtil.recreateObject(o, name);
        JSONObject pivotJson = JsonUtil.recreateObject(json, "pivot");

        JsonUtil.putInt(pivotJson, "x", Math.round(info.getPivot().x));
        JsonUtil.putInt(pivotJson, "y", Math.round(info.getPivot().y));

        // When this throws, the pivot has already been written into o, so the target object is
        // left partly written.
        if (Float.isNaN(info.getUndisclosedSize().x)) {
            throw new RuntimeException("width missing");
        }

        JSONObject undisclosedSizeJson = JsonUtil.recreateObject(json, "undisclosedSize");
        JsonUtil.putInt(undisclosedSizeJson, "width", Math.round(info.getUndisclosedSize().x));
        JsonUtil.putInt(undisclosedSizeJson, "height", Math.round(info.getUndisclosedSize().y));
    }

    /**
     * Malformed JSON is logged and ignored, and every field keeps its previous value.
     */
    public void deserialize(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            AppLog.logException(e);
            return;
        }

        readJson(o);
    }

    @Nullable
    public DepthInfo getDepthInfo() {
        return myDepthInfo;
    }

    public String getDescription() {
        return myDescription;
    }

    public synchronized int getHeight () {
        return myHeight;
    }

    public synchronized int getHorizonLevel() {
        return myHorizonLevel;
    }

    public synchronized int getHudConflictLevel () {
		return myHudConflictLevel;
	}

    public synchronized String getName () {
        return myName;
    }

    public synchronized OrientationInfo getOrientationInfo (int value) {
        // 1 = portrait, 2 = landscape
        switch(value) {
			case 1:
				return myPortraitInfo;
			case 2:
				return myLandscapeInfo;
			default:
				throw new IllegalArgumentException("orienation=" + value);
		}
	}

    @Nullable
    public ParallaxInfo getParallaxInfo () {
        return myParallaxInfo;
    }

    public String getPhotoAuthor() {
        return myPhotoAuthor;
    }

    public String getPhotoSource() {
		return myPhotoSource;
	}

    public String getPhotoUrl() {
        return myPhotoUrl;
    }

    public int getRotation() {
		return myRotation;
	}

    public synchronized FloatRange2 getSkyLevelRange () {
        return mySkyLevelRange;
    }

    public synchronized String getType () {
        return myType;
    }

    public int getVersion() {
        return myVersion;
    }

    public synchronized int getWidth () {
        return myWidth;
    }

    public boolean isAllowPublish() {
        return myAllowPublish;
    }

    public synchronized boolean isHorizonLevelSet () {
        return myHorizonLevel != -1;
    }

    public boolean isOutlineBlurRequired() {
        // Manifests older than format 2 always report true. For example, a file without
        // "formatVersion" reads as format 1, so this returns true even if "outlineBlurRequired" is
        // false.
        return myFormatVersion < 2 ? true : myIsOutlineBlurRequired;
    }

    /**
     * Every field is replaced, so a second call does not merge with earlier values. A null object
     * leaves the instance unchanged.
     */
    public synchronized void readJson (JSONObject o) {
        if (o == null) return;
        // The id is read and discarded, and no field keeps it.
        JsonUtil.getString(o, "id");
        // A missing type becomes "picture". A missing description or photo source becomes an empty
        // string, but a missing name stays null.
        String type = JsonUtil.getString(o, "type");
        if (type == null) type = "picture";

        String name = JsonUtil.getString(o, "name");
        String description = JsonUtil.getString(o, "description");
        if (description == null) description = "";

        String photoSource = JsonUtil.getString(o, "photoSource");
        if (photoSource == null) photoSource = "";

        myPhotoAuthor = JsonUtil.getStringOrDefault(o, "photoAuthor", "");
        myPhotoUrl = JsonUtil.getStringOrDefault(o, "photoUrl", "");
        myName = name;
        myType = type;
        myWantSky = true;
        // The current key "wantSky" takes precedence. The older "hasSky" is consulted only when
        // "wantSky" is absent, and both default to true.
        if (o.has("wantSky")) {
            myWantSky = JsonUtil.getBoolean(o, "wantSky", true);
        } else {
            //old name
            myWantSky = JsonUtil.getBoolean(o, "hasSky", true);
        }
        myRotation = JsonUtil.getIntOrDefault(o, "rotation", 0);

        myHorizonLevel = JsonUtil.getIntOrDefault(o, "horizonLevel", -1);
        myHudConflictLevel = JsonUtil.getIntOrDefault(o, "hudConflictLevel", -1);

        myWidth = JsonUtil.getIntOrDefault(o, "width", -1);
        myHeight = JsonUtil.getIntOrDefault(o, "height", -1);

        JSONObject skyLevelRangeObject = JsonUtil.getObject(o, "skyLevelRange");

        mySkyLevelRange = parseRange(skyLevelRangeObject);

        myDescription = description;

        myPhotoSource = photoSource;

        myAllowPublish = JsonUtil.getBoolean(o, "allowPublish", false);

        myVersion = JsonUtil.getIntOrDefault(o, "version", DEFAULT_VERSION);

        // A missing key means format 1, not CURRENT_FORMAT_VERSION.
        myFormatVersion = JsonUtil.getIntOrDefault(o, "formatVersion", 1);

        myIsOutlineBlurRequired = JsonUtil.getBoolean(o, "outlineBlurRequired", false);

        // Each of these four may be null when its key is absent. The orientation records may also
        // be null when their width is missing.
        myPortraitInfo = readOrientationJson(o, "portrait");
        myLandscapeInfo = readOrientationJson(o, "landscape");
        myDepthInfo = readDepthMapJson(o, "depthMap");
        myParallaxInfo = readParallaxMapJson(o, "parallaxMap");
    }

    /**
     * Clears both orientation records, so writeJson then omits the portrait and landscape keys.
     */
    public synchronized void resetDisplayModeParams () {
        myPortraitInfo = null;
        myLandscapeInfo = null;
    }

    public void resetHorizonLevel() {
        myHorizonLevel = -1;
    }

    /**
     * Wraps the sum once. For example, 300 + 90 = 390 becomes 30, and 10 - 30 = -20 becomes 340,
     * while a sum of exactly 360 stays 360.
     */
    public void rotate(int rotation) {
        myRotation += rotation;
        if (myRotation > 360) {
            myRotation -= 360;
        } else if (myRotation < 0) {
            myRotation += 360;
        }
    }

    public void saveJson (File file) throws IOException {
        JSONObject o = new JSONObject();
        writeJson(o);
        JsonUtil.writeToFile(file, o);
    }

    public String serializeToString () {
        JSONObject o = new JSONObject();
        writeJson(o);
        return JsonUtil.toText(o);
    }

    public void setAllowPublish(boolean value) {
        myAllowPublish = value;
    }

    public synchronized void setDescription(String value) {
        myDescription = value;
    }

    public synchronized void setHeight(int value) {
        if (myHeight == value) {
            return;
        }
        myHeight = value;
    }

    public synchronized void setHorizonLevel(int value) {
        myHorizonLevel = value;
    }

    public synchronized void setName (String value) {
        if (GeneralUtils.equalsNullSafe(myName, value)) return;
        myName = value;
    }

    public synchronized void setOrientationInfo (int value, OrientationInfo info) {
        switch (value) {
			case 1:
				myPortraitInfo = info;
				break;
			case 2:
				myLandscapeInfo = info;
				break;
			default:
				throw new IllegalArgumentException("orienation=" + value);
		}
	}

    public void setOutlineBlurRequired(boolean value) {
        if (myIsOutlineBlurRequired == value) return;
        myIsOutlineBlurRequired = value;
    }

    public void setPhotoAuthor(String value) {
		myPhotoAuthor = value;
	}

    public synchronized void setPhotoSource (String value) {
		myPhotoSource = value;
	}

    public void setPhotoUrl(String value) {
		myPhotoUrl = value;
	}

    public void setRotation(int rotation) {
		myRotation = rotation;
	}

    public synchronized void setType (String value) {
        if (GeneralUtils.equalsNullSafe(myType, value)) return;
        myType = value;
    }

    public synchronized void setWantSky (boolean value) {
        myWantSky = value;
    }

    public synchronized void setWidth (int value) {
        if (myWidth == value) {
            return;
        }
        myWidth = value;
    }

    @Override
    public synchronized String toString() {
        return String.format("name=%s, sky=%b, type=%s", myName, myWantSky, myType);
    }

    public synchronized boolean wantSky () {
        return myWantSky;
    }

    /**
     * Horizon level is written only when it is not -1, so an unset level is absent from the output
     * and reads back as -1 through the default.
     */
    public synchronized void writeJson (JSONObject o) {
        // The id is a fixed literal rather than a stored value, because readJson keeps no id.
        JsonUtil.putString(o, "id", "#missing-on-purpose");
        JsonUtil.putInt(o, "version", myVersion);
        JsonUtil.putInt(o, "formatVersion", myFormatVersion);
        JsonUtil.putString(o, "photoAuthor", myPhotoAuthor);
        JsonUtil.putString(o, "photoUrl", myPhotoUrl);
        JsonUtil.putInt(o, "rotation", myRotation);
        JsonUtil.putString(o, "type", myType);
        JsonUtil.putString(o, "name", myName);
		JsonUtil.putString(o, "photoSource", myPhotoSource);
        JsonUtil.putString(o, "description", myDescription);
        JsonUtil.putBoolean(o, "wantSky", myWantSky);
        if (myHorizonLevel != -1) {
            JsonUtil.putInt(o, "horizonLevel", myHorizonLevel);
        }
        JsonUtil.putBoolean(o, "allowPublish", myAllowPublish);
        JsonUtil.putBoolean(o, "outlineBlurRequired", myIsOutlineBlurRequired);
        // Null orientation records are skipped rather than written, and writeOrientationJson
        // throws if a record's undisclosed width is NaN.
        if (myPortraitInfo != null) {
			writeOrientationJson(myPortraitInfo, o, "portrait");
		}
        if (myLandscapeInfo != null) {
			writeOrientationJson(myLandscapeInfo, o, "landscape");
		}
    }

    public void saveJson (OutputStream stream) {
        JSONObject o = new JSONObject();
        writeJson(o);
        JsonUtil.writeTo(stream, o);
    }

    public static class LandscapeFormatException extends RuntimeException {
        public LandscapeFormatException(String message) {
            super(message);
        }
    }

    /**
     * Pairs a pivot point with an undisclosed size for one screen orientation.
     */
    public static class OrientationInfo implements Cloneable {

        private Point2 myPivot;
        private Point2F myUndisclosedSize;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Object.clone copies field references, so the copy shares the same Point2 and Point2F
         * instances with the original. The null branch cannot be reached, because the class
         * implements Cloneable.
         */
        public OrientationInfo copy() {
            try {
                return (OrientationInfo)clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            // The type check comes first, so null and objects of other classes return false.
            if (!(o instanceof OrientationInfo)) return false;
            OrientationInfo r = (OrientationInfo)o;
            if (this == o) return true;

            // Coordinates are compared after rounding, so a pivot x of 10.4 equals one of 9.6
            // because both round to 10.
            return Math.round(myPivot.x) == Math.round(r.myPivot.x)
                    && Math.round(myPivot.y) == Math.round(r.myPivot.y)
                    && Math.round(myUndisclosedSize.y) == Math.round(r.myUndisclosedSize.y)
                    && Math.round(myUndisclosedSize.x) == Math.round(r.myUndisclosedSize.x);
        }

        public Point2 getPivot() {
            return myPivot;
        }

        public Point2F getUndisclosedSize() {
            return myUndisclosedSize;
        }

        public void setPivot(Point2 pivot) {
            myPivot = pivot;
        }

        public void setUndisclosedSize(Point2F value) {
            myUndisclosedSize = value;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "pivotX=%f, pivotY=%f", myPivot.x, myPivot.y);
        }
    }

}
