/*
 * Builds a resizable image from three textured quads along the axis given by the skin's
 * orientation. The start and end pieces keep their length, the middle stretches to fill the rest,
 * and all three stretch across the other axis. The constructor works out the middle length from
 * the source region, then calls setSize with the scaled source size, which runs the first layout.
 * If the orientation is neither horizontal nor vertical, layout changes nothing.
 */
package app.ui.box;

import app.display.DisplayContainer;
import app.display.Rectangle;
import app.display.TexturedQuad;
import app.ui.skin.ThreePartSkin;
import rs.lib.util.GeneralUtils;

public class ThreePartImage extends SizeableImage {
	private ThreePartSkin sizeSpec;
	private DisplayContainer startImage;
	private DisplayContainer endImage;
	private DisplayContainer middleImage;
	private float scale = 1;
	/**
	 * Length of the middle piece in unscaled source units.
	 */
	private float middleLength;

	public ThreePartImage(ThreePartSkin sizeSpec) {
		this(sizeSpec, 1.0f);
	}

	@Override
	protected void layout() {
		Rectangle bounds = sizeSpec.getSourceRegion().getBounds();
		if (GeneralUtils.equalsNullSafe(sizeSpec.getOrientation(), ThreePartSkin.HORIZONTAL)) {
			float s = scale;
			float leftSize = sizeSpec.getStartSize() * s;
			float rightSize = sizeSpec.getEndSize() * s;
			// For example, a source 20 high at s 2 shown at height 60 gives 1.5, so the pieces are
			// scaled by 3 and span 60.
			float scaleY = this.height / (bounds.height * s);
			startImage.setScaleX(s * 1);
			startImage.setScaleY(s * scaleY);
			middleImage.setX(leftSize);
			// For example, with s 1, a width of 100, a source 40 wide and ends of 10 each,
			// middleLength is 20 and the middle scale is (100 - 20) / 20 = 4, so the middle spans
			// 80 from x 10 and the end piece starts at 90.
			middleImage.setScaleX(s * ((width - leftSize - rightSize) / (middleLength * s)));
			middleImage.setScaleY(s * scaleY);
			endImage.setX(width - rightSize);
			endImage.setScaleX(s * 1);
			endImage.setScaleY(s * scaleY);
		} else if (GeneralUtils.equalsNullSafe(sizeSpec.getOrientation(), ThreePartSkin.VERTICAL)) {
			float s = scale;
			float topSize = sizeSpec.getStartSize() * s;
			float bottomSize = sizeSpec.getEndSize() * s;
			// This mirrors the horizontal branch, with widths and heights swapped.
			float scaleX = this.width / (bounds.width * s);
			startImage.setScaleX(s * scaleX);
			// As in the horizontal branch, the start slice keeps scale s on this axis, and the
			// middle slice is placed right after it in scaled units.
			startImage.setScaleY(s * 1);
			middleImage.setY(topSize);
			middleImage.setScaleX(s * scaleX);
			middleImage.setScaleY(s * ((height - topSize - bottomSize) / (middleLength * s)));
			endImage.setY(height - bottomSize);
			endImage.setScaleX(s * scaleX);
			endImage.setScaleY(s * 1);
		}
	}

	public ThreePartImage(ThreePartSkin sizeSpec, float scale) {
		this.sizeSpec = sizeSpec;
		this.scale = scale;

		startImage = new TexturedQuad(sizeSpec.getStartTexture());
		endImage = new TexturedQuad(sizeSpec.getEndTexture());
		middleImage = new TexturedQuad(sizeSpec.getMiddleTexture());
		addChild(startImage);
		addChild(endImage);
		addChild(middleImage);

		// The start size serves both as the start piece's length and as the offset of the middle
		// piece.
		float leftX = sizeSpec.getStartSize();
		float rightSize = sizeSpec.getEndSize();

		Rectangle bounds = this.sizeSpec.getSourceRegion().getBounds();

		// These positions are in unscaled units; the layout run by setSize below replaces them
		// with scaled ones.
		if (GeneralUtils.equalsNullSafe(sizeSpec.getOrientation(), ThreePartSkin.HORIZONTAL)) {
			middleLength = bounds.width - leftX - rightSize;
			endImage.setX(middleLength + leftX);
			middleImage.setX(leftX);
		} else if (GeneralUtils.equalsNullSafe(sizeSpec.getOrientation(), ThreePartSkin.VERTICAL)) {
			middleLength = bounds.height - leftX - rightSize;
			endImage.setY(middleLength + leftX);
			middleImage.setY(leftX);
		}
		setSize(bounds.width * scale, bounds.height * scale);
	}
}
