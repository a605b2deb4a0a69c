/*
 * A day-tile separator control that shows selectedSkin while it is marked selected and its
 * ordinary skin otherwise. setSelected only asks for a new skin, and doPickSkin chooses which one.
 */
package yo.lib.yogl.ui.forecastPanel;

import app.display.DisplayObject;
import app.ui.control.ContentControl;

/**
 * The thin line between day tiles; it takes the selected skin next to the selected tile.
 */
public class DayTileSeparator extends ContentControl {
	public DisplayObject selectedSkin;
	private boolean myIsSelected = false;

	public DayTileSeparator() {
		super(null);
		name = "dayTileSeparator";
	}

	public void setSelected(boolean value) {
		// Setting the same value again returns early, so no skin re-pick is triggered.
		if (myIsSelected == value) return;
		myIsSelected = value;
		invalidateSkin();
	}

	@Override
	protected DisplayObject doPickSkin() {
		if (myIsSelected && selectedSkin != null) return selectedSkin;
		return super.doPickSkin();
	}
}
