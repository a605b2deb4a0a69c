/*
 * Exercises JsonUtil's slash-separated paths over org.json objects: creating missing parents,
 * reading, removing only the last segment, and stopping when a path runs through a value that is
 * not an object.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Slash paths into stored JSON, as options and the weather cache keep them.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonPathTest {

    @Test
    public void pathsCreateTheirParentsAndRemoveOnlyTheLeaf() throws Exception {
        JSONObject root = new JSONObject();
        // With create set to true, both "options" and "units" are made, so the returned object is
        // already attached under root.
        JSONObject units = (JSONObject) JsonUtil.getPath(root, "options/units", true);
        units.put("temperature", "c");

        // The same instance comes back, so the path created a real nested object, and the put at
        // 414 is visible through root.
        assertSame(units, JsonUtil.getOrCreateObject(root.getJSONObject("options"), "units", false));
        assertEquals("c", JsonUtil.getPath(root, "options/units/temperature", false));
        assertNull(JsonUtil.getPath(root, "options/missing/x", false));

        // Only "temperature" goes; "units" stays in "options", which the next two asserts check.
        JsonUtil.remove(root, "options/units/temperature");
        assertFalse(units.has("temperature"));
        assertTrue(root.getJSONObject("options").has("units"));
    }

    @Test
    public void aValueInTheMiddleOfAPathEndsTheWalk() throws Exception {
        JSONObject root = new JSONObject("{\"a\":{\"b\":5}}");
        // "b" holds a number, so "c" can't be looked up under it, and the walk gives null instead
        // of throwing.
        assertNull(JsonUtil.getPath(root, "a/b/c", false));
        // The literal 5 is boxed to Integer for assertEquals(Object, Object), so this passes only
        // if the stored number comes back as an Integer.
        assertEquals(5, JsonUtil.getPath(root, "a/b", false));
    }
}
