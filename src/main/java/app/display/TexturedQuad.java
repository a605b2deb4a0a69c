/*
 * Renderable four-vertex quad over a texture region, storing corner positions and two four-float
 * colour arrays per vertex. Size is set by writing corner positions, while width and height read
 * back the region bounds times the scale. updateColorTransform combines the parent's composite
 * transform with its own and writes the result into every vertex.
 */
package app.display;

import app.color.ColorMatrix;

public class TexturedQuad extends DisplayContainer {

	/**
	 * Four entries per vertex, from the first half of a colour transform; defaults to 1.
	 */
	protected float[] myLights = new float[]{
			1, 1, 1, 1,
			1, 1, 1, 1,
			1, 1, 1, 1,
			1, 1, 1, 1,
	};
	/**
	 * Four entries per vertex, from the second half of a colour transform; defaults to 0.
	 */
	protected float[] myCovers = new float[]{
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0,
	};
	/*
	 * Texture filtering mode, one of the FILTER_ constants
	 */
	public int filtering = FILTER_DEFAULT;
	public boolean keepAspectRatio = false;
	/**
	 * Texture reference.
	 */
	protected TextureRegion myTexture;
	/**
	 * Eight floats, an x and y for each of the four vertices.
	 */
	protected float[] myVertices = null;
	public int blendMode;


	public float[] debugGetCovers() {
		return myCovers;
	}


	public float[] debugGetLights() {
		return myLights;
	}


	public int getFiltering() {
		// Own setting wins, then the texture's; FILTER_DEFAULT at both levels, or no texture, ends
		// as FILTER_NEAREST.
		int filter = filtering;
		if (filter == FILTER_DEFAULT) {
			if (myTexture == null) {
				filter = FILTER_NEAREST;
			} else {
				filter = myTexture.getTexture().filtering;
				if (filter == FILTER_DEFAULT) {
					filter = FILTER_NEAREST;
				}
			}
		}
		return filter;
	}


	public float getHeight() {
		Rectangle bounds = myTexture.getBounds();
		if (bounds == null) {
			return 0;
		}
		// abs keeps the height positive under a mirroring negative scale; 0 while the bounds are
		// unknown.
		return Math.abs(getScaleY() * bounds.height);
	}


	public TextureRegion getTexture() {
		return myTexture;
	}


	public float getWidth() {
		Rectangle bounds = myTexture.getBounds();
		if (bounds == null) {
			return 0;
		}
		return Math.abs(getScaleX() * bounds.width);
	}


	@Override
	public boolean hitTest(float x, float y) {
		if (super.hitTest(x, y)) {
			return true;
		}
		float bw = getWidth();
		float bh = getHeight();
		if (myTexture != null) {
			Rectangle bounds = myTexture.getBounds();
			if (bounds != null) {
				// Uses the unscaled region size, so the test is in local coordinates; edges miss,
				// e.g. x of 0.
				bw = bounds.width;
				bh = bounds.height;
			}
		}
		return (x > 0) && (x < (0 + bw)) && (y > 0) && (y < (0 + bh));
	}


	public void setHeight(float value) {
		// Width comes from getWidth, the scaled texture width, not from the current vertices.
		float width = getWidth();
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, value);
		setVertexPosition(3, 0, value);
	}

	public void setSize(float width, float height) {
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}

	public void setTexture(TextureRegion texture) {
		myTexture = texture;
	}


	public void setVertexColor(int vertexIndex, int color) {
		// Example: 0x336699 gives about 0.2, 0.4 and 0.6, with alpha forced to 1 and the second
		// array zeroed.
		int pi = vertexIndex * 4;
		myLights[pi + 0] = ((float) ((color >>> 16) & 0xff)) / 255f;
		myLights[pi + 1] = ((float) ((color >> 8) & 0xff)) / 255f;
		myLights[pi + 2] = ((float) (color & 0xff)) / 255f;
		myLights[pi + 3] = 1;
		myCovers[pi + 0] = 0;
		myCovers[pi + 1] = 0;
		myCovers[pi + 2] = 0;
		myCovers[pi + 3] = 0;
	}


	public void setVertexColorTransform(int index, float[] transform) {
		int colorIndex = index * 4;
		myLights[colorIndex + 0] = transform[0];
		myLights[colorIndex + 1] = transform[1];
		myLights[colorIndex + 2] = transform[2];
		myLights[colorIndex + 3] = transform[3];
		myCovers[colorIndex + 0] = transform[4];
		myCovers[colorIndex + 1] = transform[5];
		myCovers[colorIndex + 2] = transform[6];
		myCovers[colorIndex + 3] = transform[7];
	}


	public void setVertexPosition(int vertexIndex, float x, float y) {
		// Allocated lazily; vertices not yet written stay at 0, and an index above 3 is out of
		// bounds.
		if (myVertices == null) {
			myVertices = new float[8];
		}
		int pi = vertexIndex * 2;
		myVertices[pi + 0] = x;
		myVertices[pi + 1] = y;
	}


	public void setWidth(float value) {
		// With keepAspectRatio, 100 by 50 resized to 200 gives k of 2 and height 100; otherwise,
		// or at width 0, height stays.
		float k = ((keepAspectRatio && (getWidth() != 0)) ? (value / getWidth()) : 1);
		float height = (getHeight() * k);
		setVertexPosition(1, value, 0);
		setVertexPosition(2, value, height);
		setVertexPosition(3, 0, height);
	}


	public TexturedQuad(TextureRegion texture) {
		this(texture, false);
	}


	public TexturedQuad(TextureRegion texture, boolean isUI) {
		// Only Quad subclasses may pass a null texture.
		if ((!(this instanceof Quad)) && texture == null) {
			throw new RuntimeException(
					"texture is null, name=" + name + ", parent=" + (parent == null ? parent : (parent + "/" + parent.name)));
		}
		myTexture = texture;
		blendMode = BLEND_NORMAL;
		myRenderable = true;
		// Non-UI quads take the texture's scale on both axes.
		if (texture != null && !isUI) {
			setScaleX(texture.getTexture().scale);
			setScaleY(texture.getTexture().scale);
		}
	}

	@Override
	public boolean wantHitTest() {
		return true;
	}

	@Override
	public void updateColorTransform() {
		float[] compositeTransform = null;
		if (parent != null) {
			compositeTransform = parent.getCompositeColorTransform();
		}
		if (compositeTransform == null) {
			// parent has no composite transform, use own one
			compositeTransform = myColorTransform;
			myCompositeColorTransform = null;
		} else if (myColorTransform == null) {
			// no own transform, use the parent's one
			myCompositeColorTransform = null;
		} else {
			// The buffer is allocated once and reused on later updates.
			if (myCompositeColorTransform == null) {
				myCompositeColorTransform = ColorMatrix.identityMatrix();
			}
			compositeTransform = ColorMatrix.multiplyInto(myColorTransform, compositeTransform,
					myCompositeColorTransform);
		}
		myColorTransformInvalid = false;
		// With no transform at either level the vertices keep the colours they last had.
		if (compositeTransform == null) {
			return;
		}

		setVertexColorTransform(0, compositeTransform);
		setVertexColorTransform(1, compositeTransform);
		setVertexColorTransform(2, compositeTransform);
		setVertexColorTransform(3, compositeTransform);
	}

	public static final int BLEND_NORMAL = 0;
	public static final int BLEND_SCREEN = 1;

	public static final int FILTER_DEFAULT = -1;
	public static final int FILTER_NEAREST = 0;
	public static final int FILTER_BILINEAR = 1;
	public static final int FILTER_TRILINEAR = 2;
}
