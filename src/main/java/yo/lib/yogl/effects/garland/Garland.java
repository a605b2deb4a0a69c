/*
 * Animates a string of lamps in a container, shown only while the NewYearMonitor allows garlands
 * and updateLight reports darkness. Visibility and playback are derived state:
 * validateContentVisible toggles the container and calls validateContentPlay, which subscribes the
 * tick listener only for dynamic styles while the garland is visible and playing. Each tick sets
 * the shared time from the wall clock and runs tickAll, which builds one GarlandLamp per child on
 * first use and then lets each lamp compute its brightness from time. Visibility reads the
 * monitor, so it needs one to be set.
 */
package yo.lib.yogl.effects.garland;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.ArrayList;

import rs.lib.time.Ticker;

import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;

public class Garland {
	/**
	 * Bulb colors, picked at random per lamp in the color styles.
	 */
	static final int[] LIGHT_COLORS = new int[] {
		0xffffff,
		0xfff600,
		0x0091ff,
		0x42ff61,
		0xffa422,
		0xff3434
	};	
	public static final int STYLE_DYNAMIC_COLOR = 1;
	public static final int STYLE_STATIC_WHITE = 2;
	public static final int STYLE_STATIC_COLOR = 3;
	public static final int STYLE_DYNAMIC_WHITE = 4;
	/**
	 * Length of one lamp brightness cycle, in the same ms units as time.
	 */
	public float period = 3500;
	public float maxBulbAlpha = 1;
	/**
	 * Added to each lamp's throttle every tick; a lamp redraws once the sum reaches 1, so 0.5
	 * redraws every second tick.
	 */
	public float frameFraction = 1;
	public float lampScale = 1;
	/**
	 * Fraction of the lamp cycle's brightness range below which the bulb is fully off.
	 */
	public float offPhase = 0.5f;
	public float maxGlowAlpha = 0.6f;
	public float glowAlpha = 0.6f;
	private boolean myIsPlay = false;
	private DisplayContainer myParent;
	private Ticker myTicker;
	private boolean myIsContentVisible = false;
	private boolean myIsContentPlay = false;
	private NewYearMonitor myNewYearMonitor;
	private boolean myDarkForHuman;
	private int myStyle = STYLE_DYNAMIC_COLOR;
	private ArrayList<GarlandLamp> myLamps;
	/**
	 * Shared clock read by every lamp; 0 means static, and lamps then show full brightness.
	 */
	public long time = 0;
	protected long myTimeShift;


	public Garland(DisplayContainer garlandContainer, Ticker ticker) {
		myParent = garlandContainer;
		if (ticker == null) {
			throw new RuntimeException("ticker is null");
		}
		myTicker = ticker;
		myTimeShift = 0;
		// The garland stays hidden and non-interactive until validateContentVisible decides to
		// show it.
		myParent.setVisible(false);
		myParent.setInteractive(false);
	}


	private GarlandLamp createLamp(DisplayObject dob) {
		int color = pickNewLampColor();
		GarlandLamp lamp = new GarlandLamp(this, dob, color);
		lamp.setScale(lampScale);
		dob.setVisible(true);
		return lamp;
	}


	private int pickNewLampColor() {
		// Math.random() is below 1, so the index stays within 0..5 of the six colors.
		int i = (int)Math.floor(LIGHT_COLORS.length * Math.random());
		int color = 0xffffff;
		switch (myStyle) {
			case STYLE_STATIC_COLOR:
			case STYLE_DYNAMIC_COLOR:
				color = LIGHT_COLORS[i];
				break;
			case STYLE_DYNAMIC_WHITE:
			case STYLE_STATIC_WHITE:
				/* nothing to do*/
				break;
			// An unknown style is logged, and the lamp gets white.
			default:
				AppLog.error("unexpected style value, style=" + myStyle);
		}
		return color;
	}


	private void tickAll() {
		// Static styles pin time to 0, so every lamp draws at constant full brightness.
		if (myStyle == STYLE_STATIC_COLOR || myStyle == STYLE_STATIC_WHITE) {
			time = 0;
		}
		if (!(myParent instanceof DisplayContainer)) {
			return;
		}

		// Lamps are built only on the first draw, which happens when the garland first becomes
		// visible; later children are not picked up.
		if (myLamps == null) {
			myLamps = new ArrayList<GarlandLamp>();
			for (int i = 0, n = myParent.children.size(); i < n; i++) {
				DisplayContainer bulbAnchor = (DisplayContainer)myParent.getChildAt(i);
				bulbAnchor.setVisible(true);
				GarlandLamp lamp = createLamp(bulbAnchor);
				myLamps.add(lamp);
			}
		}

		for (int i = 0, n = myLamps.size(); i < n; i++) {
			GarlandLamp lamp = myLamps.get(i);
			lamp.tick();
		}
		

	}

	
	private EventListener tick = new EventListener() {
		
		@Override
		public void onEvent(Event evt) {
			if (myStyle == STYLE_STATIC_COLOR || myStyle == STYLE_STATIC_WHITE) {
				return;
			}
			// Wall-clock ms divided by timeScale, minus the shift, so all lamps share one time
			// base.
			time = (long)((double) System.currentTimeMillis() / AppLog.timeScale - myTimeShift);
			tickAll();
		}
	};



	private EventListener onGarlandsVisibleChange = new EventListener() {

		@Override
		public void onEvent(Event evt) {
			validateContentVisible();
		}
	};
	private void validateContentPlay() {
		if (myTicker == null) {
			return;
		}
		// Static styles never subscribe, since their single draw on becoming visible is enough.
		boolean value = myIsContentVisible && myIsPlay && (myStyle == STYLE_DYNAMIC_COLOR || myStyle == STYLE_DYNAMIC_WHITE);
		// Comparing with the stored state keeps the listener from being added or removed twice.
		if (myIsContentPlay == value) {
			return;
		}
		myIsContentPlay = value;
		if (value) {
			myTicker.onTick.addListener(tick);
		}
		else {
			myTicker.onTick.removeListener(tick);
		}
	}


	private void validateContentVisible() {
		// Both darkness from updateLight and the monitor's permission are required to show the
		// lamps.
		boolean value = myDarkForHuman && myNewYearMonitor.toShowGarlands();
		if (myIsContentVisible == value) {
			return;
		}
		myIsContentVisible = value;
		myParent.setVisible(value);
		// Drawing at once when shown gives static styles their only frame and dynamic ones a frame
		// before the next tick.
		if (value) {
			tickAll();
		}
		validateContentPlay();
	}
	
	
	public void dispose() {
		if (myTicker == null) {
			AppLog.error("Garland is already disposed");
		}
		
		setNewYearMonitor(null);
		myTicker.onTick.removeListener(tick);
		myTicker = null;
	}


	public void setNewYearMonitor(NewYearMonitor newYearMonitor) {
		if (myTicker == null) {
			throw new RuntimeException("myTicker is null");
		}
		
		if (myNewYearMonitor != null) {
			myNewYearMonitor.onGarlandsVisibleChange.removeListener(onGarlandsVisibleChange);
		}
		else {
			myNewYearMonitor = newYearMonitor;
			if (newYearMonitor != null) {
				newYearMonitor.onGarlandsVisibleChange.addListener(onGarlandsVisibleChange);
			}
			validateContentVisible();
		}
	}

	
	public void setPlay(boolean value) {
		if (myIsPlay == value) {
			return;
		}
		myIsPlay = value;
		validateContentPlay();
	}


	public void setStyle(int value) {
		// The style is only stored; lamp colors already picked keep their color, and the listener
		// is re-evaluated on the next validateContentPlay.
		myStyle = value;
	}


	public void updateLight(float[] colorTransform, boolean isDarkForHuman) {
		myParent.setColorTransform(colorTransform);
		// The container is tinted at once, but visibility is recomputed from the new darkness
		// flag.
		myDarkForHuman = isDarkForHuman;
		validateContentVisible();
	}

	
}
