/*
 * A container that stacks two state skins in one display object, with getters so the caller can
 * drive the state of each part separately.
 */
package yo.lib.yogl.ui.forecastPanel;

import app.core.ui.control.StateSkin;
import app.display.DisplayContainer;

/**
 * The skin of a selected day tile: a front part over a back part, both the tile's size.
 */
public class DayTileSkin extends DisplayContainer {
	private final StateSkin myFront;
	private final StateSkin myBack;

	public DayTileSkin(StateSkin front, StateSkin back) {
		myFront = front;
		myBack = back;
		// Back is added before front, so the front, added last, is drawn on top of it.
		addChild(back);
		addChild(front);
	}

	public StateSkin getFront() {
		return myFront;
	}

	public StateSkin getBack() {
		return myBack;
	}
}
