/*
 * Ties one named window in a house to its room's light. attach finds the window's night clips
 * (front and back) and day clip by name, places an optional WindowBox over the back clip,
 * subscribes to the light's switch event and calls reflectRoomLight. reflectRoomLight shows the
 * night clips and box while the light is on and the day clip while it is off, then doUpdateLight
 * tints them and turns tapping on only in dim light. A tap flips the light unless the box handles
 * it, and plays a switch sound panned to where the window is.
 */
package yo.lib.yogl.town.house.window;

import app.runtime.AppLog;
import app.audio.SoundPoolPlayer;
import app.display.DisplayContainer;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomChild;

public class Window extends RoomChild {
	private static String lightSwitchSoundName = "light_switch_1";
	private DisplayContainer myNightHostBackMc;
	private DisplayContainer myNightFrontMc;
	private DisplayContainer myNightBackMc;
	private DisplayContainer myDayMc;
	private WindowBox myBox;

	public Window(Room room, String name) {
		super(room);

		myName = name;
	}

	/**
	 * Returns without sound when the stage has no sound pool; volume is fixed at 0.2.
	 */
	private void makeTapSound(boolean lightOn) {
		Landscape landscape = myRoom.getHouse().getLandscape();

		SoundPoolPlayer soundPool = landscape.getYoStage().getSoundPool();
		if (soundPool == null) return;

		SoundPoolPlayer.Entry soundPlayer = soundPool.loadSound("yolib/" + lightSwitchSoundName);

		// The shared temp point avoids an allocation; only x is reset, and pan depends on x alone.
		Point2 globalPoint = myTempPoint;

		globalPoint.x = 0;
		globalPoint = DisplayUtil.localToGlobal(myNightBackMc, globalPoint);

		// Stereo pan follows the window's horizontal position in the landscape
		Point2 landscapePoint = DisplayUtil.globalToLocal(landscape, globalPoint);
		// Maps the back clip's left edge across the landscape width to -1..1, e.g. x=300 in a
		// 1200-wide landscape gives 2*300/1200-1 = -0.5; the clamp covers windows outside the
		// landscape.
		float pan = 2 * landscapePoint.x / landscape.getWidth() - 1;

		pan = Math.min(1, Math.max(-1, pan));
		soundPlayer.pan = pan;

		float volume = 0.2f;
		volume = Math.min(1, Math.max(0, volume));
		soundPlayer.volume = volume;
		soundPlayer.play();
	}

	/**
	 * The wanted light state is the inverse of the current one; if the box returns true it has
	 * consumed the tap, and neither the sound nor the light change happens.
	 */
	private TapListener.TapHandler onContentTap = new TapListener.TapHandler() {
		@Override
		public void handle(TouchInputEvent event) {
			boolean lightOn = !myRoom.light.on;
			if (myBox != null) {
				if (myBox.handleWindowTap(lightOn)) return;
			}
			
			makeTapSound(lightOn);

			myRoom.light.setSelected(lightOn);
		}
	};

	private EventListener onRoomLightSwitch = new EventListener() {
		@Override
		public void onEvent(Event event) {
			reflectRoomLight();
		}
	};
	/**
	 * Guards setTouchListener so the clips are attached or detached only when the state really
	 * changes.
	 */
	private boolean myIsTouchListened = false;
	private Point2 myTempPoint = new Point2();
	private String myName;

	/**
	 * One listener per clip so each can be attached and detached on its own; the front and day
	 * clips are optional.
	 */
	private TapListener myDayTapListener = new TapListener();
	private TapListener myNightFrontTapListener = new TapListener();
	private TapListener myNightBackTapListener = new TapListener();

	private void setTouchListener(boolean value) {
		if (myIsTouchListened == value) return;
		myIsTouchListened = value;
		if (myNightFrontMc != null) {
			myNightFrontMc.setInteractive(value);
		}

		myNightBackMc.setInteractive(value);
		if (myDayMc != null) {
			myDayMc.setInteractive(value);
		}

		if (value) {
			if (myNightFrontMc != null) {
				myNightFrontTapListener.attach(myNightFrontMc, onContentTap);
			}

			myNightBackTapListener.attach(myNightBackMc, onContentTap);

			if (myDayMc != null) {
				myDayTapListener.attach(myDayMc, onContentTap);
			}
		} else {
			if (myNightFrontMc != null) {
				myNightFrontTapListener.detach();
			}

			myNightBackTapListener.detach();

			myDayTapListener.detach();
		}
	}

	@Override
	public void attach() {
		// Without the "windows_night" group nothing is looked up or subscribed, so the later calls
		// that use the back clip have nothing to work on.
		DisplayContainer windowsNight = (DisplayContainer)getHouse().getMc().getChildByName("windows_night");
		if (windowsNight == null) {
			AppLog.assertFail("windowsNight is null");
			return;
		}

		DisplayContainer node = (DisplayContainer)windowsNight.getChildByName("front");
		if (node != null) {
			myNightFrontMc = (DisplayContainer)node.getChildByName(myName);
		}

		// The "back" group is optional; without it the window's clip and the box live directly in
		// "windows_night".
		node = (DisplayContainer)windowsNight.getChildByName("back");
		if (node == null) {
			node = windowsNight;
		}

		myNightHostBackMc = node;

		node = (DisplayContainer)node.getChildByName(myName);
		myNightBackMc = node;
		node = (DisplayContainer)getHouse().getMc().getChildByName("windows_day");

		if (node != null) {
			myDayMc = (DisplayContainer)node.getChildByName(myName);
		}

		// The box shares the back clip's parent, position and size, and starts visible only if the
		// light is already on.
		if (myBox != null) {
			myNightHostBackMc.addChild(myBox);
			myBox.setX(myNightBackMc.getX());
			myBox.setY(myNightBackMc.getY());

			float w = DisplayUtil.getWidthOf(myNightBackMc);
			float h = DisplayUtil.getHeightOf(myNightBackMc);

			myBox.setSize(w, h);
			myBox.setVisible(myRoom.light.on);
			myBox.setPlay(myIsPlay);
			myBox.attach();
		}

		myRoom.light.onSwitch.add(onRoomLightSwitch);

		// Brings visibility, tint and tapping in line with the current light state at once.
		reflectRoomLight();
	}

	@Override
	public void detach() {
		myRoom.light.onSwitch.remove(onRoomLightSwitch);

		if (myBox != null) {
			myNightHostBackMc.removeChild(myBox);
			myBox.detach();
		}

		// Tapping is turned off here because attach turns it back on through reflectRoomLight.
		setTouchListener(false);
	}

	@Override
	public void dispose() {
		myRoom.light.onSwitch.remove(onRoomLightSwitch);

		if (myBox != null) {
			myBox.dispose();
			myBox = null;
		}
	}

	@Override
	protected void doPlay(boolean value) {
		if (myBox != null) {
			myBox.setPlay(value);
		}
	}

	@Override
	protected void doUpdateLight() {
		if (myRoom.light.on) {
			if (myNightFrontMc != null) {
				myNightFrontMc.setColorTransform(myAirCt);
			}

			myNightBackMc.setColorTransform(myAirCt);

			if (myBox != null) {
				myBox.setColorTransform(myAirCt);
			}
		} else {
			if (myDayMc != null) {
				myDayMc.setColorTransform(myCt);
			}
		}

		float luminance = myRoom.getHouse().getLuminance();

		setTouchListener(luminance <= 0.7f);
	}

	public void reflectRoomLight() {
		if (myNightFrontMc != null) {
			myNightFrontMc.setVisible(myRoom.light.on);
		}

		myNightBackMc.setVisible(myRoom.light.on);

		if (myBox != null) {
			myBox.setVisible(myRoom.light.on);
		}

		if (myDayMc != null) {
			myDayMc.setVisible(!myRoom.light.on);
		}

		doUpdateLight();
	}

	/**
	 * The old box is stopped and removed from the host found by attach; the new box is placed only
	 * on the next attach.
	 */
	public void setBox(WindowBox value) {
		if (myBox != null) {
			myBox.setPlay(false);
			myNightHostBackMc.removeChild(myBox);
		}

		myBox = value;
	}
}
