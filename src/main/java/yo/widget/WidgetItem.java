/*
 * Describes one saved widget: its app widget id, provider id, location id and display flags, read
 * from and written to JSON by WidgetSettings and held by the controller built for it.
 */
package yo.widget;

import org.json.JSONObject;

import app.json.JsonUtil;

public class WidgetItem implements Cloneable {
    /**
     * -1 means unset; WidgetHost skips items whose providerId is -1.
     */
    public int widgetId = -1;
    public int providerId = -1;
    private boolean showControls = true;
    public String locationId;
    /**
     * Not read or written by the JSON methods; clone copies it.
     */
    public float scale;

    /**
     * Name given to a widget pinned from the app; not saved.
     */
    public String title;

    @Deprecated
    public boolean showLocation = true;

    @Deprecated
    public boolean boldFont;

    public WidgetItem(int widgetId_, int providerId_, String locationId_) {
        widgetId = widgetId_;
        providerId = providerId_;
        locationId = locationId_;
    }

    public static WidgetItem fromJson(JSONObject object) {
        int widgetId = JsonUtil.getInt(object, "id");
        int providerId = JsonUtil.getInt(object, "providerId");
        String locationId = JsonUtil.getString(object, "locationId");
        // When "showControls" is absent it defaults to true, except for provider 3, whose widgets
        // default to false.
        boolean showControls = JsonUtil.getBoolean(object, "showControls", 3 != providerId);
        boolean showLocation = JsonUtil.getBoolean(object, "showLocation",  true);
        boolean boldFont = JsonUtil.getBoolean(object, "boldFont", false);

        WidgetItem w =  new WidgetItem(widgetId, providerId, locationId);
        if (object == null) return w;
        w.showControls = showControls;
        w.showLocation = showLocation;
        w.boldFont = boldFont;
        return w;
    }

    public void toJson(JSONObject object) {
        JsonUtil.putString(object, "id", widgetId + "");
        JsonUtil.putInt(object, "providerId", providerId);
        JsonUtil.putString(object, "locationId", locationId);
        JsonUtil.putBoolean(object, "showControls", showControls);
        JsonUtil.putBoolean(object, "showLocation", showLocation);
        JsonUtil.putBoolean(object, "boldFont", boldFont);
    }

    @Override
    public Object clone() {
        // Copies every saved field plus scale; title is not copied, so a clone starts with a null
        // title.
        WidgetItem i = new WidgetItem(widgetId, providerId, locationId);
        i.scale = scale;
        i.showControls = showControls;
        i.showLocation = showLocation;
        i.boldFont = boldFont;
        return i;
    }

    public String toString() {
        return "id=" + widgetId + ", providerId=" + providerId + ", locationId=" + locationId;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setShowControls(boolean value) {
        showControls = value;
    }
}
