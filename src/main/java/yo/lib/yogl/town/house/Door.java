/*
 * A room's door. attach finds the host container and picks the day or night variant of the front
 * and back containers to match the room light. Taps on either toggle the open state through two
 * SlidingDoor controllers and play a sound panned to the door's screen position. Actors are put
 * into the current front container behind the leaves, and detach disposes them. Light switches and
 * doUpdateLight apply colour transforms to the leaves, glass, frame and back.
 */
package yo.lib.yogl.town.house;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;
import app.display.TouchInputEvent;
import app.display.TexturedQuad;
import app.audio.SoundPoolPlayer;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;

import java.util.ArrayList;

import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.town.man.Man;

public class Door extends RoomChild {
	private DisplayContainer myCurrentMc;
	private DisplayObject myCurrentBackMc;
	public Point2 enterScreenPoint = null;
	public String closeSoundName;
	public String openSoundName;
	public int enterRadius = 0;
	private String myName;
	private Rectangle myHitArea;
	private boolean myIsOpened = false;
	private boolean myIsBusy = false;
	/**
	 * Skips switches while detached, because the host and current containers are unset then.
	 */
	private EventListener onRoomLightSwitch = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if (!myIsAttached) return;
			reflectRoomLight();
			doUpdateLight();
		}
	};
	private SlidingDoor myController;
	/**
	 * myController drives the "door" or "door_right" leaf. This one, with pivot axis 1, drives
	 * "door_left".
	 */
	private SlidingDoor myLeftController;
	private boolean myIsAttached = false;
	private DisplayContainer myHostMc;
	private ArrayList<LandscapeActor> myActors = new ArrayList<LandscapeActor>();
	/**
	 * Taps are ignored while busy, as set by spawnMan.
	 */
	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		@Override
		public void handle(TouchInputEvent event) {
			if (myIsBusy) return;
			boolean value = !myIsOpened;
			setOpened(value);
			makeTapSound(value);
		}
	};
	private TapListener myTapListener = new TapListener();
	private TapListener myTapBackListener = new TapListener();
	private Point2 myTempPoint = new Point2();
	
	public Door(Room room, String name) {
		super(room);
		myName = name;
		myController = new SlidingDoor();
		myLeftController = new SlidingDoor();
		myLeftController.setPivotAxis(1);
		// Registered here and removed in dispose.
		myRoom.light.onSwitch.add(onRoomLightSwitch);
	}

	private void makeTapSound(boolean value) {
		SoundPoolPlayer soundPool = myRoom.getHouse().getLandscape().getYoStage().getSoundPool();
		if (soundPool == null) return;
		String name = value ? openSoundName : closeSoundName;
		name =  "yolib/" + name;
		SoundPoolPlayer.Entry e = soundPool.loadSound(name);
		float w = myRoom.getHouse().getLandscape().getWidth();
		// Maps the x of enterScreenPoint across the landscape width to a pan from -1 to 1. With
		// width 800 and x 200: 200/800*2-1 = -0.5.
		float pan = enterScreenPoint.x/w*2 - 1;
		pan = Math.min(1, Math.max(-1, pan));
		float vol = 0.4f;
		vol = Math.min(1, Math.max(0, vol));
		e.pan = pan;
		e.volume = vol;
		e.play();
	}

	private void reflectRoomLight() {
		boolean isNight = myRoom.light.on;
		updateCurrent(isNight);
		updateCurrentBack(isNight);
	}

	/**
	 * "door_day" is always used. "door_night" is used only when it exists.
	 */
	private void updateCurrent(boolean isNight) {
		DisplayContainer day = (DisplayContainer) myHostMc.getChildByName("door_day");
		DisplayContainer night = (DisplayContainer) myHostMc.getChildByName("door_night");
		DisplayContainer mc = day;
		if (night != null) {
			day.setVisible(!isNight);
			night.setVisible(isNight);
			mc = isNight ? night : day;
		}
		// If the container is unchanged, the tap listener and leaf state stay as they are.
		if (myCurrentMc == mc) return;
		if (myCurrentMc != null) myTapListener.detach();
		myCurrentMc = mc;
		if (myHitArea == null) {
			Point2 p = new Point2();
			DisplayUtil.measureBounds(myHostMc, p);
			myHitArea = new Rectangle(0, 0, p.x, p.y);
		}
		mc.setInteractive(true);
		myTapListener.attach(mc, onTap);
		// Applies the open or closed state to the leaves of the newly chosen container.
		updateDoors();
	}
	
	private void updateCurrentBack(boolean isNight) {
		DisplayContainer houseMc = myRoom.getHouse().getMc();
		// With no door name the back containers are "door_back" and "door_back_night".
		String name = myName != null ? myName : "door";
		DisplayContainer day = (DisplayContainer) houseMc.getChildByName(name + "_back");
		DisplayContainer night = (DisplayContainer) houseMc.getChildByName(name + "_back_night");
		// The error path returns only when the day back is missing; without a night back the day
		// back is always used.
		if (day == null) {
			AppLog.error("door back not found, myName=" + myName);
			return;
		}
		DisplayContainer mc = day;
		if (night != null) {
			day.setVisible(!isNight);
			night.setVisible(isNight);
			mc = isNight ? night : day;
		}
		if (myCurrentBackMc == mc) return;
		if (myCurrentBackMc != null) myTapBackListener.detach();
		myCurrentBackMc = mc;
		mc.setInteractive(true);
		myTapBackListener.attach(mc, onTap);
	}

	private void updateDoors() {
		DisplayObject body = myCurrentMc.getChildByName("door");
		DisplayObject left = myCurrentMc.getChildByName("door_left");
		DisplayObject right = myCurrentMc.getChildByName("door_right");
		// A right leaf takes the main controller in place of a plain "door".
		if (right != null) body = right;
		if (body != null) {
			myController.setDob(body);
			if (myIsOpened) {
				myController.open();
			} else {
				myController.close();
			}
		}
		if (left != null) {
			myLeftController.setDob(left);
			if (myIsOpened) {
				myLeftController.open();
			} else {
				myLeftController.close();
			}
		}
	}


	public void addActor(LandscapeActor actor) {
		// Index 0 places the actor behind the door leaves. This needs a current container, so the
		// door must be attached.
		myCurrentMc.addChildAt(actor, 0);
		myActors.add(actor);
	}

	@Override
	public void attach() {
		myIsAttached = true;
		myHostMc = myRoom.getHouse().getMc();
		if (myName != null) {
			myHostMc = (DisplayContainer) myHostMc.getChildByName(myName);
			if (myHostMc == null) AppLog.error("myHostMc not found, name=" + myName);
		}
		reflectRoomLight();
	}

	@Override
	public void detach() {
		myIsAttached = false;
		for (int i = 0, n = myActors.size(); i < n; i++) {
			// Always takes the last actor. removeActor shrinks the list, so n passes empty it from
			// back to front.
			LandscapeActor actor = myActors.get(myActors.size() - 1);
			if (actor.isDisposed()) AppLog.error("Door.dispose(), actor is disposed, actor=" + actor);
			removeActor(actor);
			actor.dispose();
		}
		if (myCurrentMc != null) myTapListener.detach();
		myCurrentMc = null;
		if (myCurrentBackMc != null) {
			myTapBackListener.detach();
		}
		myCurrentBackMc = null;
	}

	@Override
	public void dispose() {
		myRoom.light.onSwitch.remove(onRoomLightSwitch);
		if (myController != null) {
			myController.dispose();
			myController = null;
		}
		if (myLeftController != null) {
			myLeftController.dispose();
			myLeftController = null;
		}
		super.dispose();
	}

	@Override
	protected void doPlay(boolean value) {
		// Only the main controller gets the play state.
		if (myController != null) myController.setPlay(value);
	}

	@Override
	protected void doUpdateLight() {
		boolean isNight = myRoom.light.on;
		DisplayContainer mc = myCurrentMc;
		// Each leaf is either a TexturedQuad or a container with a "body" child and an optional
		// "glass" child. Glass takes the air transform at night.
		DisplayObject body = mc.getChildByName("door");
		DisplayObject left = mc.getChildByName("door_left");
		DisplayObject right = mc.getChildByName("door_right");
		DisplayObject glass = null;
		if (body != null) {
			if (!(body instanceof TexturedQuad)) {
				DisplayContainer m = (DisplayContainer) body;
				body = m.getChildByName("body");
				if (body != null) {
					glass = m.getChildByName("glass");
				}
			}
			body.setColorTransform(myCt);
			if (glass != null) glass.setColorTransform(isNight ? myAirCt : myCt);
		}
		// The frame is looked up on the host first, then in the current container. It is made
		// non-interactive.
		TexturedQuad frame = (TexturedQuad) myHostMc.getChildByName("door_frame");
		if (frame == null) frame = (TexturedQuad) mc.getChildByName("frame");
		if (frame != null) frame.setInteractive(false);
		if (left != null) {
			if (!(left instanceof TexturedQuad)) {
				DisplayContainer m = (DisplayContainer) left;
				left = m.getChildByName("body");
				if (left != null) {
					glass = m.getChildByName("glass");
				}
			}
			if (left == null) {
				AppLog.error("Door, body is null");
				return;
			}
			left.setColorTransform(myCt);
			if (glass != null) glass.setColorTransform(isNight ? myAirCt : myCt);
		}
		if (right != null) {
			if (!(right instanceof TexturedQuad)) {
				DisplayContainer m = (DisplayContainer) right;
				right = m.getChildByName("body");
				if (right != null) {
					glass = m.getChildByName("glass");
				}
			}
			right.setColorTransform(myCt);
			if (glass != null) glass.setColorTransform(isNight ? myAirCt : myCt);
		}
		if (frame != null) frame.setColorTransform(myCt);
		// The back container is tinted the same way as the glass.
		if (myCurrentBackMc != null) myCurrentBackMc.setColorTransform(isNight ? myAirCt : myCt);
	}
	
	public SlidingDoor getController() {
		return myController;
	}

	public DisplayContainer getCurrentMc() {
		return myCurrentMc;
	}

	public DisplayContainer getHostMc() {
		return myHostMc;
	}

	public boolean isAttached() {
		return myIsAttached;
	}

	public boolean isBusy() {
		return myIsBusy;
	}

	public boolean isOpened() {
		return myIsOpened;
	}

	public void removeActor(LandscapeActor actor) {
		actor.parent.removeChild(actor);
		myActors.remove(actor);
	}
	
	public void setBusy(boolean value) {
		if (myIsBusy == value) return;
		myIsBusy = value;
	}

	/**
	 * Ignored after dispose. Throws while detached, because updateDoors needs the current
	 * container. Does nothing if the state is unchanged.
	 */
	public void setOpened(boolean value) {
		if (myIsDisposed) return;
		if (!myIsAttached) {
			throw new RuntimeException("Door is not attached");
		}
		if (myIsOpened == value) return;
		myIsOpened = value;
		updateDoors();
	}
	
	/**
	 * Puts the man at enterScreenPoint, shifted by a random amount within plus or minus
	 * enterRadius. The point is converted from the street content container to the door's current
	 * container. The man is added behind the leaves facing direction 4, and the door is marked
	 * busy. Example: x 300, radius 10, random 0.25 gives 300+20*0.25 = 305.
	 */
	public void spawnMan(Man man) {
		man.setOutside(false);
		man.getManBody().selectArmature("Front");
		myTempPoint.x = (float) (enterScreenPoint.x + enterRadius*2*(0.5 - Math.random()));
		myTempPoint.y = enterScreenPoint.y;
		Point2 p = DisplayUtil.localToGlobal(man.getStreetLife().getContentContainer(), myTempPoint);
		Point2 p2 = DisplayUtil.globalToLocal(getCurrentMc(), p);
		man.setX(p2.x);
		man.setY(p2.y);
		addActor(man);
		man.setDirection(4);
		setBusy(true);
		man.setBigThreat(true);
	}
}
