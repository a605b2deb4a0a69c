/*
 * Keeps named rectangles of one base texture as regions built by addRegion, plus an optional
 * sprite tree set afterwards. Lookups by name prefer a symbol from the tree and fall back to a
 * quad over the region. getTextures gathers regions by name prefix in sorted order. dispose
 * releases the tree, forgets the regions and frees the texture once.
 */
package app.runtime.ui.texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.display.BaseTexture;
import app.display.DisplayObject;
import app.display.Rectangle;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import engine.gl.sprite.tree.SpriteTree;

/**
 * Named regions of one texture, and the symbols built from them (a sprite tree) when the atlas
 * comes with one.
 */
public class TextureAtlas {

	private final BaseTexture myTexture;
	private final HashMap<String, TextureRegion> myRegions = new HashMap<String, TextureRegion>();
	private SpriteTree mySymbols;

	public TextureAtlas(BaseTexture texture) {
		myTexture = texture;
	}

	public BaseTexture getBaseTexture() {
		return myTexture;
	}

	public void addRegion(String name, Rectangle bounds) {
		// A name added twice keeps only the newer region.
		myRegions.put(name, new TextureRegion(myTexture, bounds));
	}

	/**
	 * Null when the atlas has no region of that name.
	 */
	public TextureRegion getRegion(String name) {
		return myRegions.get(name);
	}

	/**
	 * The regions whose names start with the prefix, in name order: the frames of an animation
	 * named prefix0001, prefix0002 ...
	 */
	public TextureRegion[] getTextures(String prefix) {
		ArrayList<String> names = new ArrayList<String>();
		for (String name : myRegions.keySet()) {
			if (name.startsWith(prefix)) {
				names.add(name);
			}
		}
		// Plain string order, so frame numbers must be zero-padded: walk0002, walk0001 and
		// walk0010 come back as 0001, 0002, 0010, while an unpadded walk10 would sort before
		// walk2. Any name with the prefix matches, so the prefix walk also picks up walking0001.
		Collections.sort(names);
		TextureRegion[] result = new TextureRegion[names.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = myRegions.get(names.get(i));
		}
		return result;
	}

	/**
	 * A new quad of the named region.
	 */
	public TexturedQuad getTexture(String name) {
		return new TexturedQuad(getRegion(name));
	}

	public SpriteTree getSymbols() {
		return mySymbols;
	}

	public void setSymbols(SpriteTree symbols) {
		mySymbols = symbols;
	}

	/**
	 * A new display object of the named symbol, or a quad of the named region when there is no
	 * such symbol.
	 */
	public DisplayObject get(String name) {
		if (mySymbols != null) {
			DisplayObject result = mySymbols.createSymbolInstance(name);
			if (result != null) {
				return result;
			}
		}
		TextureRegion region = getRegion(name);
		return region == null ? null : new TexturedQuad(region);
	}

	/**
	 * Frees the texture; regions and symbols of the atlas are not to be used after.
	 */
	public void dispose() {
		if (mySymbols != null) {
			mySymbols.dispose();
			mySymbols = null;
		}
		myRegions.clear();
		// Skips a texture that is already disposed, so calling dispose a second time does not free
		// it again.
		if (!myTexture.isDisposed()) {
			myTexture.dispose();
		}
	}

}
