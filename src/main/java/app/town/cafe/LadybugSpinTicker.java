/*
 * Per-tick listener that spins the shop's ladybug at spinSpeed per second of ticker time, with no
 * end angle.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LadybugSpinTicker implements EventListener {

	LadybugSpinTicker (ShopPart marketPart) {this.part = marketPart;}

	@Override
	public void onEvent(Event event)
	{
		// Example: a 16 ms tick gives 0.016 s, so with spinSpeed 0.008726646 the ladybug turns by
		// about 0.00014.
		float seconds = part.stageModel.ticker.deltaMs / 1000f;
		float da = part.spinSpeed * seconds;
		part.ladybug.setRotation(part.ladybug.getRotation() + da);
	}

	final ShopPart part;
}
