/*
 * Shows a HintControl on the stage of a given panel and removes it when it is tapped or closed.
 * show attaches the touch listener, adds the hint to the stage and measures it, then centres it on
 * the panel and puts it below or above the panel according to direction. A release runs onTap and
 * then close, which detaches the hint and dispatches closeSignal. The text and direction should be
 * set before show, because the placement reads them.
 */
package scene.app.ui.location;

import app.display.DisplayObject;
import app.display.Point2;
import app.display.Stage;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.ui.control.HintControl;
import app.ui.box.DisplayUtil;

/**
 * A hint text shown beside a panel of the location screen: under it (DIRECTION_UP, pointing up at
 * it) or above it (DIRECTION_DOWN). A tap runs onTap and closes it; closeSignal tells of the close.
 */
public class HintBubble {

	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;

	public int direction = DIRECTION_UP;
	public Runnable onTap;
	public Signal closeSignal = new Signal();

	private final DisplayObject myPanel;
	private final HintControl myHint = new HintControl();

	/**
	 * Every touch is consumed, so nothing under the hint receives it, but only the release acts.
	 */
	private final EventListener onTouch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			TouchInputEvent t = (TouchInputEvent) e;
			t.consumed = true;
			if (!t.isUp()) {
				return;
			}
			if (onTap != null) {
				onTap.run();
			}
			close();
		}
	};

	public HintBubble(DisplayObject panel) {
		myPanel = panel;
	}

	public void setText(String text) {
		myHint.setText(text);
	}

	public void show() {
		Stage stage = myPanel.stage;
		myHint.init();
		myHint.setInteractive(true);
		myHint.onMotion.add(onTouch);
		stage.addChild(myHint);
		// The hint is validated before its size is read, because the placement below depends on
		// that size.
		myHint.validate();
		Point2 p = DisplayUtil.localToGlobal(myPanel, new Point2(0, 0));
		float panelH = DisplayUtil.getHeightOf(myPanel);
		float gap = 8 * stage.getKeyHandler().scale;
		// Centres the hint on the panel. For example, a panel at global x 100 with width 200 and a
		// hint 80 wide gives x = 100 + 100 - 40 = 160.
		myHint.setX(p.x + DisplayUtil.getWidthOf(myPanel) / 2 - myHint.getWidth() / 2);
		// The gap scales with the stage, so a scale of 2 gives 16. UP places the hint below the
		// panel's bottom edge, and DOWN places its bottom edge that far above the panel's top.
		myHint.setY(direction == DIRECTION_UP ? p.y + panelH + gap : p.y - myHint.getHeight() - gap);
	}

	public void close() {
		myHint.onMotion.removeListener(onTouch);
		if (myHint.parent != null) {
			myHint.parent.removeChild(myHint);
		}
		closeSignal.dispatch(null);
	}

}
