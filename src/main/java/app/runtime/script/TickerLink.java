/*
 * Keeps what the owner wants (myIsOn) apart from what is actually attached (myIsListened); update
 * brings the two together and attaches only when a ticker exists. A ticker swap detaches from the
 * old ticker and then attaches to the new one as myIsOn says, so the listener never sits on two
 * tickers at once.
 */
package app.runtime.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.time.Ticker;

/**
 * Keeps a listener on a ticker's ticks while it is switched on; the ticker may be changed or
 * missing meanwhile.
 */
public final class TickerLink {

	private final EventListener myListener;
	private Ticker myTicker;
	private boolean myIsOn;
	private boolean myIsListened;

	/**
	 * A ticker's signal still calls a listener taken off during its dispatch; such a tick is
	 * dropped here.
	 */
	private final EventListener myTickListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myIsListened) myListener.onEvent(e);
		}
	};

	public TickerLink(EventListener listener) {
		myListener = listener;
	}

	public Ticker getTicker() {
		return myTicker;
	}

	public void setTicker(Ticker ticker) {
		if (myTicker == ticker) {
			return;
		}
		// Detached before the reference is replaced; after the swap the old ticker could no longer
		// be reached to remove the listener.
		update(false);
		myTicker = ticker;
		update(myIsOn);
	}

	public void setOn(boolean value) {
		myIsOn = value;
		update(value);
	}

	private void update(boolean value) {
		// With no ticker nothing is attached, even when on; the wish stays in myIsOn for a later
		// setTicker.
		value = value && myTicker != null;
		if (myIsListened == value) {
			return;
		}
		myIsListened = value;
		if (value) {
			myTicker.onTick.add(myTickListener);
		} else {
			myTicker.onTick.removeListener(myTickListener);
		}
	}

}
