/*
 * Plays a clock strike sequence on the host's ticker, optionally after a melody. doStart either
 * starts the melody and its countdown or strikes once at once, then listens to ticks. Each tick
 * spends delta milliseconds first on the melody timer, then on the strike timer, striking again
 * each strikeDelay until strikeCount strikes have sounded. With no melody and three strikes, they
 * sound at 0, 3000 and 6000 ms, and the script finishes at 9000 ms.
 */
package yo.lib.sound.town;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;

public class ChimesScript extends Script {
	private static final float DEFAULT_STRIKE_DELAY = 3000f;
	
	private static final String STRIKE_SOUND_NAME = "chimes_1_hour";
	private TownClockSoundController myHost;
	private int myStrikeIndex = 0;
	public int strikeCount = 1;
	public String melodyName = null;
	public float melodyMs = 0;
	private float myMelodyTimer = 0;
	public float strikeDelay = DEFAULT_STRIKE_DELAY;
	private float myStrikeTimer = 0;

	public ChimesScript (TownClockSoundController clockController) {
		myHost = clockController;
	}

	private EventListener tickerTick = new EventListener() {
		@Override
		public void onEvent (Event event) {

			float ms = myHost.getTicker().deltaMs;
			// The melody and strike phases never overlap: while the melody runs, the tick ends
			// here, and its end starts the strike countdown with the index still zero, so the
			// first strike comes one strikeDelay after the melody.
			if (myMelodyTimer != 0) {
				myMelodyTimer -= ms;
				if (myMelodyTimer <= 0) {
					myMelodyTimer = 0;
					myStrikeTimer = strikeDelay;
				}
				return;
			}
			
			if (myStrikeTimer != 0) {
				myStrikeTimer -= ms;
				if (myStrikeTimer <= 0) {
					// next strike
					myStrikeIndex++;
					myStrikeTimer = strikeDelay;
					// The index is counted before the check, so strike number strikeCount still
					// sounds and the next expiry finishes the script.
					if (myStrikeIndex > strikeCount) {
						myStrikeTimer = 0;
						finish();
					}
					else {
						myHost.startSound(STRIKE_SOUND_NAME);
					}
				}
				
				return;
			}
			
		}
	};

	@Override
	protected void doFinish () {
		// Detaching from the ticker stops all further timing once the script is done or cancelled.
		myHost.getTicker().onTick.remove(tickerTick);
	}

	@Override
	protected void doStart () {

		if (melodyName != null) {
			myMelodyTimer = melodyMs;
			myHost.startSound(melodyName);
		}
		else {
			myStrikeTimer = strikeDelay;
			myStrikeIndex++;
			myHost.startSound(STRIKE_SOUND_NAME);
		}
		myHost.getTicker().onTick.add(tickerTick);
	}
	
}
