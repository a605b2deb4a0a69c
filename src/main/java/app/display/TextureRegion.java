/*
 * Pairs a texture with a clip rectangle, defaulting to the whole texture once its size is known.
 */
package app.display;

public class TextureRegion {

	protected BaseTexture texture;

	private Rectangle bounds;

	public TextureRegion(BaseTexture texture, Rectangle clipArea) {
		this.texture = texture;
		this.bounds = clipArea;
	}

	public BaseTexture getTexture() {
		return texture;
	}

	public Rectangle getBounds() {
		if (bounds == null) {
			int w = texture.getWidth();
			int h = texture.getHeight();
			// -1 means the size is still unknown; bounds stays null so a later call retries.
			if (w == -1 || h == -1) {
				return null;
			}
			bounds = new Rectangle(0, 0, w, h);
		}
		return bounds;
	}
}
