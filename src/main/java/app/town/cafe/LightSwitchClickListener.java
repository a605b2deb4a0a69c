/*
 * Tap handler for the postbox: plays the switch sound, toggles lightOn and sets the flag's target
 * angle, 0 when on and -1.5707964 when off.
 */
package app.town.cafe;

import app.display.TouchInputEvent;
import app.ui.box.TapListener;

class LightSwitchClickListener implements TapListener.TapHandler {
	LightSwitchClickListener (PostboxPart lightSwitch) {this.part = lightSwitch;}

	@Override
	public void handle(TouchInputEvent arg)
	{
		part.playLightSwitchSound();
		part.lightOn = !part.lightOn;
		part.targetAngle = part.lightOn ? 0f : -1.5707964f;

		// Runs after targetAngle changes, so the flag is compared against the new target.
		part.setTickerActive();
	}

	final PostboxPart part;
}
