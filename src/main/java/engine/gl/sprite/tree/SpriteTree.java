/*
 * Builds a display tree once from its JSON description and keeps it as a template. The constructor
 * recursively turns each node into a quad or a container. createSymbolInstance finds a named node
 * depth first and returns a clone with the optional filtering mode applied, so the template itself
 * is never handed out. Every lookup searches the whole tree again. The tree owns its root, which
 * dispose releases.
 */
package engine.gl.sprite.tree;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.runtime.ui.texture.TextureAtlas;
import app.ui.box.DisplayUtil;

/**
 * A display tree built from a description over an atlas: each node has a name, a place (x, y,
 * scaleX, scaleY, rotation in degrees) and either an atlas region (a quad) or children (a
 * container). Named objects of the tree serve as symbols: createSymbolInstance makes a new copy.
 * options.mode is the texture filtering of the quads made from it.
 */
public class SpriteTree {

	public static class Options {
		/**
		 * -1 means each quad keeps its own filtering; applyMode then changes nothing.
		 */
		public int mode = -1;
	}

	private final TextureAtlas myAtlas;
	/**
	 * Mutable through getOptions; a change affects only objects created afterwards, not the
	 * template or copies already made.
	 */
	private final Options myOptions = new Options();
	private DisplayContainer myRoot;

	public SpriteTree(TextureAtlas atlas, JSONObject root) throws JSONException {
		myAtlas = atlas;
		DisplayObject r = build(root);
		// A description whose root is a single region is wrapped in a new container, so the root
		// is always a container.
		if (r instanceof DisplayContainer) {
			myRoot = (DisplayContainer) r;
		} else {
			myRoot = new DisplayContainer();
			myRoot.addChild(r);
		}
	}

	private DisplayObject build(JSONObject node) throws JSONException {
		DisplayObject ob;
		if (node.has("region")) {
			TextureRegion region = myAtlas.getRegion(node.getString("region"));
			// An unknown region name fails the whole build with a JSONException, the same way
			// malformed JSON would.
			if (region == null) {
				throw new JSONException("region not found, name=" + node.getString("region"));
			}
			ob = new TexturedQuad(region);
		} else {
			DisplayContainer c = new DisplayContainer();
			// A node with neither a region nor children becomes an empty container.
			JSONArray children = node.optJSONArray("children");
			if (children != null) {
				for (int i = 0; i < children.length(); i++) {
					c.addChild(build(children.getJSONObject(i)));
				}
			}
			ob = c;
		}
		// Nodes without a name get null and can't be found by name.
		ob.name = node.optString("name", null);
		ob.setX((float) node.optDouble("x", 0));
		ob.setY((float) node.optDouble("y", 0));
		ob.setScaleX((float) node.optDouble("scaleX", 1));
		ob.setScaleY((float) node.optDouble("scaleY", 1));
		// The description gives degrees and the display object takes radians; e.g. 90 becomes
		// about 1.5708.
		ob.setRotation((float) Math.toRadians(node.optDouble("rotation", 0)));
		return ob;
	}

	public DisplayContainer getRoot() {
		return myRoot;
	}

	public Options getOptions() {
		return myOptions;
	}

	/**
	 * A new copy of the first object of that name in the tree, depth first, as
	 * createSymbolInstance gives (each caller owns and places its own); null when there is none.
	 */
	public DisplayObject getObject(String name) {
		return createSymbolInstance(name);
	}

	private static DisplayObject find(DisplayObject ob, String name) {
		// Written as name.equals so that unnamed nodes compare without a null check; name itself
		// must not be null.
		if (name.equals(ob.name)) {
			return ob;
		}
		if (ob instanceof DisplayContainer) {
			DisplayContainer c = (DisplayContainer) ob;
			// Depth first with children in order, and a container is tested before its children,
			// so when names repeat the first match wins.
			for (int i = 0; i < c.children.size(); i++) {
				DisplayObject r = find(c.children.get(i), name);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * A new copy of the named object; null when the tree has none.
	 */
	public DisplayObject createSymbolInstance(String name) {
		DisplayObject source = find(myRoot, name);
		if (source == null) {
			return null;
		}
		// Cloning leaves the template untouched; the copy is the caller's to place and dispose.
		DisplayObject copy = DisplayUtil.cloneDisplay(source);
		applyMode(copy);
		return copy;
	}

	/**
	 * A new quad of the named atlas region.
	 */
	public DisplayObject getTexture(String name) {
		// Needs no tree node, so any region of the atlas can be drawn this way.
		TexturedQuad quad = new TexturedQuad(myAtlas.getRegion(name));
		applyMode(quad);
		return quad;
	}

	private void applyMode(DisplayObject ob) {
		// With the default mode the copy stays exactly as it was cloned.
		if (myOptions.mode == -1) {
			return;
		}
		if (ob instanceof TexturedQuad) {
			((TexturedQuad) ob).filtering = myOptions.mode;
		}
		// Recurses through containers so that every quad in a copied symbol gets the mode.
		if (ob instanceof DisplayContainer) {
			DisplayContainer c = (DisplayContainer) ob;
			for (int i = 0; i < c.children.size(); i++) {
				applyMode(c.children.get(i));
			}
		}
	}

	public void dispose() {
		// Guarded so that a second call does nothing.
		if (myRoot != null) {
			myRoot.dispose();
			myRoot = null;
		}
	}

}
