/*
 * Builds a resizable image from nine textured quads taken from a NineSliceSkin. The corners keep
 * their size, the edge pieces stretch along one axis, and the centre stretches along both. The
 * constructor scales the skin's source rectangle and full size by scale. layout, which the
 * inherited size setters call, then positions and scales each piece for the current width and
 * height. The recreate methods replace a corner quad with one that uses the centre texture.
 */
package app.ui.box;

import app.display.DisplayContainer;
import app.display.Rectangle;
import app.display.TexturedQuad;
import app.display.TextureRegion;
import app.ui.skin.NineSliceSkin;

public class NineSliceImage extends SizeableImage {

	private DisplayContainer topLeft;
	private DisplayContainer topCenter;
	private DisplayContainer topRight;

	private DisplayContainer middleLeft;
	private DisplayContainer middleCenter;
	private DisplayContainer middleRight;

	private DisplayContainer bottomLeft;
	private DisplayContainer bottomCenter;
	private DisplayContainer bottomRight;
	/**
	 * The centre region in scaled units; x and y equal the left column width and the top row
	 * height.
	 */
	private Rectangle sourceRect;
	private float scale = 1;
	/**
	 * The whole skin's size in scaled units.
	 */
	private float fullWidth;
	private float fullHeight;

	public NineSliceImage(NineSliceSkin sizeSpec) {
		this(sizeSpec, 1.0f);
	}

	@Override
	protected void layout() {
		Rectangle rect = sourceRect;
		float width = this.width;
		float fullWidth = this.fullWidth;
		float centerWidth = rect.width;
		float height = this.height;
		float fullHeight = this.fullHeight;
		float centerHeight = rect.height;
		// For example, with fullWidth 30, a centre 10 wide and width 50, the scale is (50 - 20) /
		// 10 = 3, so the centre spans 30 and the two edge columns keep their 20.
		float horizontalScale = (width - (fullWidth - centerWidth)) / centerWidth;
		float verticalScale = (height - (fullHeight - centerHeight)) / centerHeight;
		// The right column's width; with rect.x 10, a centre 10 wide and fullWidth 30, it is 10,
		// so right pieces sit at width - 10.
		float rightSize = fullWidth - (rect.x + centerWidth);
		// The y position of the bottom row, which keeps its original height.
		float bottomY = this.height - (this.fullHeight - (rect.y + rect.height));
		// The pieces are quads in unscaled texture units, so each factor is multiplied by scale.
		// Top-row y values and left-column x values are never set here and stay as they were.
		topLeft.setScaleX(scale * 1);
		topLeft.setScaleY(scale * 1);
		topCenter.setX(rect.x);
		topCenter.setScaleX(scale * horizontalScale);
		topCenter.setScaleY(scale * 1);
		topRight.setX(width - rightSize);
		topRight.setScaleX(scale * 1);
		topRight.setScaleY(scale * 1);
		middleLeft.setY(rect.y);
		middleLeft.setScaleX(scale * 1);
		middleLeft.setScaleY(scale * verticalScale);
		middleCenter.setX(rect.x);
		middleCenter.setY(rect.y);
		middleCenter.setScaleX(scale * horizontalScale);
		middleCenter.setScaleY(scale * verticalScale);
		middleRight.setX(width - rightSize);
		middleRight.setY(rect.y);
		middleRight.setScaleX(scale * 1);
		middleRight.setScaleY(scale * verticalScale);
		bottomLeft.setX(0);
		bottomLeft.setY(bottomY);
		bottomLeft.setScaleX(scale * 1);
		bottomLeft.setScaleY(scale * 1);
		bottomCenter.setY(bottomY);
		bottomCenter.setX(rect.x);
		bottomCenter.setScaleX(scale * horizontalScale);
		bottomCenter.setScaleY(scale * 1);
		bottomRight.setX(width - rightSize);
		bottomRight.setY(bottomY);
		bottomRight.setScaleX(scale * 1);
		bottomRight.setScaleY(scale * 1);
	}

	public void recreateBottomLeft() {
		// Reads the old corner's texture bounds before removing it, so the replacement keeps that
		// size.
		TexturedQuad bq = (TexturedQuad)bottomLeft;
		Rectangle bb = bq.getTexture().getBounds();
		removeChild(bottomLeft);
		TextureRegion tx = ((TexturedQuad)middleCenter).getTexture();
		TexturedQuad bottomLeft = new TexturedQuad(tx);
		bottomLeft.setSize(bb.width, bb.height);
		this.bottomLeft = bottomLeft;
		// The new quad goes at the end of the child list, and its position and scale are set by
		// the next layout.
		addChild(bottomLeft);
	}

	public void recreateTopLeft() {
		TexturedQuad bq = (TexturedQuad)topLeft;
		Rectangle bb = bq.getTexture().getBounds();
		removeChild(topLeft);
		TextureRegion tx = ((TexturedQuad)middleCenter).getTexture();
		TexturedQuad topLeft = new TexturedQuad(tx);
		topLeft.setSize(bb.width, bb.height);
		this.topLeft = topLeft;
		addChild(topLeft);
	}

	public void recreateTopRight() {
		TexturedQuad bq = (TexturedQuad)topRight;
		Rectangle bb = bq.getTexture().getBounds();
		removeChild(topRight);
		TextureRegion tx = ((TexturedQuad)middleCenter).getTexture();
		TexturedQuad topRight = new TexturedQuad(tx);
		topRight.setSize(bb.width, bb.height);
		this.topRight = topRight;
		addChild(topRight);
	}

	/**
	 * Does not call layout, so the pieces stay at their defaults until a size is set.
	 */
	public NineSliceImage(NineSliceSkin sizeSpec, float scale) {
		this.scale = scale;
		topLeft = new TexturedQuad(sizeSpec.getTopLeft());
		topCenter = new TexturedQuad(sizeSpec.getTopCenter());
		topRight = new TexturedQuad(sizeSpec.getTopRight());
		middleLeft = new TexturedQuad(sizeSpec.getMiddleLeft());
		middleCenter = new TexturedQuad(sizeSpec.getMiddleCenter());
		middleCenter.name = "middleCenter";
		middleRight = new TexturedQuad(sizeSpec.getMiddleRight());
		bottomLeft = new TexturedQuad(sizeSpec.getBottomLeft());
		bottomCenter = new TexturedQuad(sizeSpec.getBottomCenter());
		bottomRight = new TexturedQuad(sizeSpec.getBottomRight());
		Rectangle rect = sizeSpec.getSourceRegion().getBounds();
		fullWidth = rect.width * scale;
		fullHeight = rect.height * scale;
		addChild(topLeft);
		addChild(topCenter);
		addChild(topRight);
		addChild(middleLeft);
		addChild(middleCenter);
		addChild(middleRight);
		addChild(bottomLeft);
		addChild(bottomCenter);
		addChild(bottomRight);
		Rectangle srcRect = sizeSpec.getSourceRect();
		// The source rectangle is scaled once here, and layout uses it directly.
		sourceRect = new Rectangle(srcRect.x * scale, srcRect.y * scale, srcRect.width * scale, srcRect.height * scale);
	}

}
