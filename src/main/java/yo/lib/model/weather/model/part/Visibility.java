/*
 * Stores visibility as its string value and also as a parsed distance or an unlimited flag,
 * keeping all three in step. reflectJson derives the number and flag from the string, and the
 * setters derive the string from them. When no distance can be had, error is set to notProvided.
 */
package yo.lib.model.weather.model.part;

import org.json.JSONObject;

import yo.lib.model.yodata.YoString;

public class Visibility extends YoString {

    private float myDistance = Float.NaN;
    private boolean myIsUnlimited = false;

    @Override
    public void clear() {
        super.clear();
        myIsUnlimited = false;
        myDistance = Float.NaN;
    }

    public float getDistance() {
        return myDistance;
    }

    public boolean isUnlimited() {
        return myIsUnlimited;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        myDistance = Float.NaN;
        myIsUnlimited = false;
        String value = getValue();
        if (value == null) {
            error = "notProvided";
            return;
        }
        if ("unlimited".equals(value)) {
            myIsUnlimited = true;
            return;
        }
        try {
            // Example: "1500" becomes 1500.0; text that does not parse leaves the distance NaN and
            // marks the error.
            myDistance = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            error = "notProvided";
        }
    }

    public float resolveDistance() {
        // Unlimited maps to 50000 metres; otherwise this returns the parsed distance, which may be
        // NaN.
        if (myIsUnlimited) return 50000f;
        return myDistance;
    }

    public void set(Visibility visibility) {
        super.setString(visibility);
        myIsUnlimited = visibility.myIsUnlimited;
        myDistance = visibility.myDistance;
    }

    public void setDistance(float distance) {
        myIsUnlimited = false;
        // The text form follows Float.toString, so 1500 is stored as "1500.0".
        setValue(Float.isNaN(distance) ? null : Float.toString(distance));
        myDistance = distance;
        error = Float.isNaN(distance) ? "notProvided" : null;
    }

    public void setUnlimited(boolean value) {
        setValue("unlimited");
        myIsUnlimited = value;
        myDistance = Float.NaN;
        error = null;
    }
}
