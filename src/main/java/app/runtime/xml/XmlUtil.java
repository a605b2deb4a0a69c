/*
 * Reads attributes of DOM elements, turning absent ones into null or NaN instead of empty strings
 * or exceptions.
 */
package app.runtime.xml;

import org.w3c.dom.Element;

/**
 * Attribute reading of DOM elements.
 */
public class XmlUtil {

    /**
     * The attribute's text, null when the element doesn't have it.
     */
    public static String getAttribute(Element e, String name) {
        // hasAttribute tells a missing attribute apart from one that is present with empty text.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * The attribute as a number, NaN when it is missing or no number.
     */
    public static float getFloatAttribute(Element e, String name) {
        String s = getAttribute(e, name);
        if (s == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            // Unparseable text such as "abc" gives NaN, the same as a missing attribute, so a
            // caller can't tell the two cases apart.
            return Float.NaN;
        }
    }
}
