/*
 * Shows a landscape photo as a textured quad and, when a depth or parallax texture exists, shifts
 * it by moving its pivot. The shift is offset times radius times (1 - focus), recomputed whenever
 * any of the three inputs change.
 */
package yo.lib.yogl.stage.landscape.photo;

import app.display.BaseTexture;
import app.display.Rectangle;
import app.display.SceneRenderer;
import app.display.TextureRegion;
import app.display.TexturedQuad;

import yo.lib.yogl.stage.landscape.DepthInfo;
import yo.lib.yogl.stage.model.YoStageModel;

/**
 * The photo of a photo landscape. With a depth (or parallax) texture the picture is shifted by
 * the parallax offset; the nearer the focus, the more it moves (the drawing itself is plain).
 */
public class PhotoSprite extends TexturedQuad {
	private final SceneRenderer myRenderer;
	private final YoStageModel myModel;
	private final DepthInfo myDepthInfo;
	private final BaseTexture myDepthTexture;
	private final BaseTexture myParallaxTexture;
	private float myFocus = 0;
	/**
	 * -1 until setParallaxQuality() is called.
	 */
	private int myQuality = -1;
	private float myOffsetX = 0;
	private float myOffsetY = 0;
	private float myRadiusX = 0;
	private float myRadiusY = 0;

	public PhotoSprite(SceneRenderer renderer, YoStageModel model, DepthInfo depthInfo, BaseTexture photo, BaseTexture depth, BaseTexture parallax) {
		// The texture region covers the whole photo, and setSize() below gives the quad the
		// photo's pixel size.
		super(new TextureRegion(photo, new Rectangle(0, 0, photo.getWidth(), photo.getHeight())));
		myRenderer = renderer;
		myModel = model;
		myDepthInfo = depthInfo;
		myDepthTexture = depth;
		myParallaxTexture = parallax;
		setSize(photo.getWidth(), photo.getHeight());
		name = "photo";
	}

	public boolean haveDepth() {
		return myDepthTexture != null || myParallaxTexture != null;
	}

	public void setParallaxFocus(float value) {
		myFocus = value;
		reflectParallax();
	}

	public void setParallaxQuality(int value) {
		// Only stored and returned by getParallaxQuality(); it does not change the pivot here.
		myQuality = value;
	}

	public int getParallaxQuality() {
		return myQuality;
	}

	/**
	 * @param x -1..1 of the radius
	 */
	public void setParallaxOffset(float x, float y) {
		myOffsetX = x;
		myOffsetY = y;
		reflectParallax();
	}

	public void setParallaxRadius(float x, float y) {
		myRadiusX = x;
		myRadiusY = y;
		reflectParallax();
	}

	private void reflectParallax() {
		// Without either texture the pivot is never touched, so a plain photo stays put.
		if (!haveDepth()) return;
		// A focus of 1 gives no shift. For example, offset 0.5, radius 40 and focus 0.25 give a
		// pivot of 0.5 * 40 * 0.75 = 15.
		float k = 1 - myFocus;
		setPivotX(myOffsetX * myRadiusX * k);
		setPivotY(myOffsetY * myRadiusY * k);
	}
}
