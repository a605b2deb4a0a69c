package app.runtime.ui.control;

/**
 * A hint text of the time-swipe guide, faded in and out with the control's alpha animation.
 */
public class HintLabel extends HintControl {

	public void addColorProperty(String name) {
		setColorProperty(name);
	}

	public void addTweenProperty(String name) {
		addProperty(name);
	}

	public void setAlphaAnimationDuration(int ms) {
		setAlphaAnimationDuration((long) ms);
	}

}
