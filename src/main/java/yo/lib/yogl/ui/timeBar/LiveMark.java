/*
 * Colored marker quad that, once added to the stage, sizes itself to a scaled three-unit width and
 * height 20.
 */
package yo.lib.yogl.ui.timeBar;

import app.display.Quad;

public class LiveMark extends Quad {
	public static final float LINE_WIDTH = 3;

	public LiveMark(TimeBar host) {

		setColor(0x2fa900);
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		setSize(LINE_WIDTH *stage.getKeyHandler().scale, 20 );
	}

}
