/*
 * Holds the shared widget appearance settings and the saved widget list, loaded by fromJson and
 * written by toJson. Widgets are kept twice, in a list for order and serialization and in a map by
 * widget id for lookup, and addWidget and removeWidget update both. Changes are announced through
 * eventDispatcher only when flushDirty runs while the dirty flag is set; addWidget, removeWidget
 * and markDirty set that flag, and fromJson dispatches on its own.
 */
package yo.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.runtime.event.Signal;
import app.json.JsonUtil;
import rs.lib.util.GeneralUtils;

public class WidgetSettings implements Cloneable {
    private ArrayList<WidgetItem> widgets = new ArrayList();
    private SparseArray<WidgetItem> widgetsById = new SparseArray();
    private float backgroundAlpha = 0.4f;
    private String iconSet = null;
    /**
     * Set by addWidget and saved, so it stays true once any widget was added, even after all of
     * them are removed.
     */
    private boolean wasCreated = false;
    private boolean dirty = false;
    boolean showControls = true;
    public Signal eventDispatcher = new Signal();
    public boolean boldFont;
    public int theme = 1;
    public int backgroundColor = -16639698;
    public int textColor = -1;
    public boolean roundedCorners = true;

    public void fromJson(JSONObject object) throws JSONException {
        if (object == null) return;
        // theme, textColor and backgroundColor are read only together, when "theme" exists;
        // otherwise the current values remain.
        if (object.has("theme")) {
            theme = JsonUtil.getIntOrDefault(object, "theme", 1);
            textColor= JsonUtil.getInt(object, "textColor");
            backgroundColor = JsonUtil.getInt(object, "backgroundColor");
        }
        wasCreated = JsonUtil.getBoolean(object, "wasCreated", false);
        // backgroundAlpha resets to 0.4 on every load, so a missing key does not keep an earlier
        // value, unlike iconSet and showControls.
        backgroundAlpha = 0.4f;
        if (object.has("backgroundAlpha")) {
            backgroundAlpha = JsonUtil.getFloatOrDefault(object, "backgroundAlpha", 0.4f);
        }
        if (object.has("iconSet")) iconSet = JsonUtil.getStringOrDefault(object, "iconSet", "shape");
        if (object.has("showControls")) {
            showControls = JsonUtil.getBoolean(object, "showControls", true);
        }
        boldFont = JsonUtil.getBoolean(object, "boldFont", false);
        // Loaded widgets are appended without clearing the existing list; a duplicate id keeps
        // both list entries while the map holds the last one.
        JSONArray array = JsonUtil.getArray(object, "widget");
        // A missing "widget" array returns here, so roundedCorners is not read and no event is
        // dispatched.
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            WidgetItem w = WidgetItem.fromJson(o);
            widgetsById.put(w.widgetId, w);
            widgets.add(w);
        }
        if (object.has("roundedCorners")) roundedCorners = JsonUtil.getBoolean(object, "roundedCorners", true);
        eventDispatcher.dispatch(null);
    }

    public void toJson(JSONObject object) throws JSONException {
        JsonUtil.putInt(object, "theme", theme);
        JsonUtil.putInt(object, "textColor", textColor);
        JsonUtil.putInt(object, "backgroundColor", backgroundColor);
        JsonUtil.putBoolean(object, "wasCreated", wasCreated);
        JsonUtil.putDouble(object, "backgroundAlpha", backgroundAlpha);
        // iconSet is written as stored, possibly null; getIconSet supplies "shape" only when
        // reading.
        JsonUtil.putString(object, "iconSet", iconSet);
        JsonUtil.putBoolean(object, "showControls", showControls);
        JsonUtil.putBoolean(object, "roundedCorners", roundedCorners);
        JsonUtil.putBoolean(object, "boldFont", boldFont);
        JSONArray array = new JSONArray();
        object.put("widget", array);
        int n =  widgets.size();
        for(int i = 0; i < n; i++) {
            WidgetItem w = widgets.get(i);
            JSONObject o = new JSONObject();
            w.toJson(o);
            array.put(o);
        }
    }

    @NonNull
    public String getIconSet() {
        return iconSet != null ? iconSet : "shape";
    }

    @Override
    public Object clone() {
        WidgetSettings c = new WidgetSettings();
        // Both collections are copied shallowly, so the clone shares WidgetItem objects with this
        // instance, while the clone gets its own eventDispatcher.
        c.widgets = (ArrayList<WidgetItem>) widgets.clone();
        c.widgetsById = widgetsById.clone();
        c.backgroundAlpha = backgroundAlpha;
        c.iconSet = iconSet;
        c.wasCreated = wasCreated;
        c.dirty = dirty;
        c.showControls = showControls;
        c.textColor = textColor;
        c.backgroundColor = backgroundColor;
        c.theme = theme;
        c.roundedCorners = roundedCorners;
        c.boldFont = boldFont;
        return c;
    }

    public ArrayList<WidgetItem> getWidgets() {
        return widgets;
    }

    public boolean hasIconSet() {
        return iconSet != null;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * An unknown id removes nothing from the collections but still marks the settings dirty.
     */
    public void removeWidget(int widgetId) {
        WidgetItem item = widgetsById.get(widgetId);
        widgets.remove(item);
        widgetsById.remove(widgetId);
        markDirty();
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    @Nullable
    public WidgetItem getWidget(int widgetId) {
        return widgetsById.get(widgetId);
    }

    public void addWidget(WidgetItem item) {
        widgets.add(item);
        widgetsById.put(item.widgetId, item);
        wasCreated = true;
        markDirty();
    }

    /**
     * Neither this setter nor setIconSet marks the settings dirty, so flushDirty sends no event
     * for these changes alone.
     */
    public void setBackgroundAlpha(float value) {
        if (backgroundAlpha == value) return;
        backgroundAlpha = value;
    }

    public void setIconSet(String value) {
        if (GeneralUtils.equalsNullSafe(iconSet, value)) return;
        iconSet = value;
    }

    public void flushDirty() {
        if (!dirty) return;
        // The flag is cleared before dispatching, so a listener that calls flushDirty again does
        // not dispatch a second time unless something was marked dirty in between.
        dirty = false;
        eventDispatcher.dispatch(null);

    }
}
