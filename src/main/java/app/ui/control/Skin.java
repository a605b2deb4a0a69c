/*
 * Routes each control to a styling callback registered for its class, optionally narrowed to one
 * control name, and holds layout regions and nine-slice styles that controls read. Callers fill
 * the table with register; dispatch then looks up the control's exact runtime class name, prefers
 * a name-specific Styler and falls back to the class-wide one. dispose drops the table and then
 * runs the subclass's onReset.
 */
package app.ui.control;

import app.display.text.LayoutRegion;
import app.ui.skin.NineSliceSkin;

import java.util.HashMap;

abstract public class Skin {

    protected LayoutRegion headerLayout;
    protected LayoutRegion bodyLayout;
    protected LayoutRegion footerLayout;
    protected LayoutRegion sideLayout;
    protected LayoutRegion overlayLayout;
    protected LayoutRegion fallbackLayout;

    public NineSliceSkin bodyStyle;
    public NineSliceSkin titleStyle;

    public static abstract class Styler {
        public abstract void handle(Control control);
    }

    private class Registration {
        public Styler handler;
        public HashMap<String, Styler> handlersByName;
    }

    /**
     * Keyed by Class.getName(), so a registration for a parent class never matches a subclass
     * instance.
     */
    private HashMap<String, Registration> registrations = new HashMap<>();


    public void dispatch (Control control) {
        String key = control.getClass().getName();
        Registration registration = registrations.get(key);

        // Example: after register(a, Slider.class) and register(b, Slider.class, "volume"), a
        // Slider named volume gets b and any other Slider gets a. A class with no registration
        // gets no call.
        Styler handler = null;
        if (registration != null) {
            if (control.name != null) {
                if (registration.handlersByName != null) {
                    handler = registration.handlersByName.get(control.name);
                }
            }

            if (handler == null) {
                handler = registration.handler;
            }
        }

        if (handler != null) handler.handle(control);
    }

    public LayoutRegion getBodyLayout() {
        return bodyLayout;
    }

    public LayoutRegion getHeaderLayout() {
        return headerLayout;
    }

    public LayoutRegion getFallbackLayout() {
        return fallbackLayout;
    }

    public LayoutRegion getFooterLayout() {
        return footerLayout;
    }

    /**
     * After this the table is null, so register and dispatch must not be called again.
     */
    public void dispose () {
        registrations.clear();
        registrations = null;
        onReset();
    }

    protected abstract void onReset();


    public void register (Styler handler, Class<?> targetClass) {
        register(handler, targetClass, null);
    }

    public void register (Styler handler, Class<?> targetClass, String targetName) {
        String key = targetClass.getName();

        Registration registration = registrations.get(key);
        if (registration == null) {
            registration = new Registration();
            registrations.put(key, registration);
        }

        // A null name sets the class-wide handler. Registering the same class, or the same class
        // and name, again replaces the earlier handler.
        if (targetName != null) {
            HashMap<String, Styler> map = registration.handlersByName;
            if (map == null) {
                map = new HashMap<>();
                registration.handlersByName = map;
            }

            map.put(targetName, handler);

        } else {
            registration.handler = handler;
        }
    }
}
