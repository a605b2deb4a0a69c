/*
 * Draws page dots. Setters only store values and invalidate; doLayout syncs the dot quads with the
 * count, picks each texture and centres the row in the bar's width.
 */
package yo.lib.yogl.ui.crumbBar;

import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.ui.control.Control;

import java.util.ArrayList;

/**
 * A row of dots, one for each page, the dot of the page shown drawn with the selected texture.
 */
public class CrumbBar extends Control {
	private static final float GAP = 8;

	private TextureRegion myCrumbTexture;
	private TextureRegion mySelectedCrumbTexture;
	private int myCount = 0;
	private int mySelectedIndex = 0;
	private final ArrayList<TexturedQuad> myCrumbs = new ArrayList<>();

	public CrumbBar() {
		name = "crumbBar";
	}

	public void setCrumbTexture(TextureRegion value) {
		myCrumbTexture = value;
		invalidate();
	}

	public void setSelectedCrumbTexture(TextureRegion value) {
		mySelectedCrumbTexture = value;
		invalidate();
	}

	public void setCount(int value) {
		// Equal values skip invalidation, so repeated calls cost no layout.
		if (myCount == value) return;
		myCount = value;
		invalidate();
	}

	public int getCount() {
		return myCount;
	}

	public void setSelectedIndex(int value) {
		if (mySelectedIndex == value) return;
		mySelectedIndex = value;
		invalidate();
	}

	public int getSelectedIndex() {
		return mySelectedIndex;
	}

	@Override
	protected void doLayout() {
		while (myCrumbs.size() > myCount) removeChild(myCrumbs.remove(myCrumbs.size() - 1));
		while (myCrumbs.size() < myCount) {
			TexturedQuad crumb = new TexturedQuad(myCrumbTexture);
			myCrumbs.add(crumb);
			addChild(crumb);
		}
		// Sizes follow the stage's key handler scale, or 1 while off stage.
		float scale = stage == null ? 1 : stage.getKeyHandler().scale;
		float size = 6 * scale;
		float gap = GAP * scale;
		// Example: 3 dots at scale 1 take 3 × 6 + 2 × 8 = 34, so in a width of 100 they start at
		// 33, 47 and 61.
		float total = myCount * size + Math.max(0, myCount - 1) * gap;
		float x = (getWidth() - total) / 2;
		for (int i = 0; i < myCount; i++) {
			TexturedQuad crumb = myCrumbs.get(i);
			// Without a selected texture the selected dot looks like the others.
			crumb.setTexture(i == mySelectedIndex && mySelectedCrumbTexture != null ? mySelectedCrumbTexture : myCrumbTexture);
			crumb.setSize(size, size);
			crumb.setX((float) Math.floor(x));
			crumb.setY(gap / 2);
			x += size + gap;
		}
		// Height is one dot plus one gap, 14 at scale 1, or 0 with no dots.
		setSizeInternal(getWidth(), myCount == 0 ? 0 : size + gap, false);
	}
}
