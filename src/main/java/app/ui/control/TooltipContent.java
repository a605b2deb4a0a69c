package app.ui.control;

import app.display.Quad;
import app.display.TexturedQuad;
import app.ui.box.SizeableImage;

/**
 * Bubble background plus an arrow image flipped vertically for top alignment.
 */
public class TooltipContent extends SizeableImage {

	private int align = Tooltip.ALIGN_BOTTOM;
	private float arrowOffset = Float.NaN;
	private Quad background;

	private TexturedQuad bubble;

	public TooltipContent(TexturedQuad image) {
		super();
		background = new Quad();
		addChild(background);
		bubble = image;
		addChild(bubble);
	}

	@Override
	protected void layout() {
		// Skips layout until a width has been set.
		if (Float.isNaN(width))
			return;
		float scaleF = stage.getKeyHandler().scale;
		if (align == Tooltip.ALIGN_BOTTOM) {
			// keep image unflipped so arrow is down
			bubble.setScaleY(1);
			// move arrow near the bottom edge
			bubble.setY((int) (-bubble.getHeight()));
		} else if (align == Tooltip.ALIGN_TOP) {
			// flip image so arrow is up
			bubble.setScaleY(-1);
			// move arrow near the top edge
			bubble.setY((int) (height + bubble.getHeight()));
		} else
			throw new Error("Unexpected align=" + align);
		// move arrow to be exactly above or below arrowOffset, kept inside the width
		float newX = 0;
		// NaN offset centers the arrow; otherwise it is clamped so the arrow stays within the
		// width, e.g. width 100, arrow 20 keeps it between 10 and 90.
		if (Float.isNaN(arrowOffset))
			newX = width / 2 - bubble.getWidth() / 2;
		else
			newX = Math.max(Math.min(arrowOffset, width - bubble.getWidth() / 2), bubble.getWidth()
					/ 2);
		bubble.setX((int) (newX));
		background.setSize(width, height);
	}

	public TexturedQuad getBubble() {
		return bubble;
	}

	@Override
	public void setColor(int color) {
		background.setColor(color);
		bubble.setColorLight(color);
	}

	/**
	 * Lays out immediately, even when the value is unchanged.
	 */
	public void setArrowOffset(float arrowOffset) {
		this.arrowOffset = arrowOffset;
		layout();
	}

	/**
	 * Only relayouts when the alignment actually changes.
	 */
	public void setAlign(int align) {
		if (this.align == align)
			return;
		this.align = align;
		layout();
	}

}
