/*
 * Drives one lamp of a lantern post: a swinging stick on the lantern container, an optional ground
 * light mask beside the sibling "body", and holiday substitutes. LanternPart builds it on attach,
 * calls updateColors on relevant stage changes, and calls dispose on detach. updateColors picks
 * the object that swings: the lantern, or a heart lantern on notable date 2. On notable date 4,
 * when fun is on and an egg is assigned, it shows an egg actor instead. It also switches the on
 * and off lamp children by whether it is dark for humans.
 */
package app.landscape.parts;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.ui.box.DisplayUtil;
import app.runtime.ui.stick.VerticalStick;

import yo.lib.yogl.effects.eggHunt.Egg;
import yo.lib.yogl.effects.eggHunt.EggActor;

public class LanternLight {
	public DisplayContainer lantern;
	private LanternPart owner;
	private float offsetX;
	public DisplayObject groundLight;
	public VerticalStick swing;
	private DisplayObject heartLamp;
	public Egg egg;
	private EggActor eggActor;
	private Point2 bounds = new Point2();
	
	public LanternLight (LanternPart owner, DisplayContainer container, float offsetX) {
		this.owner = owner;
		lantern = container;
		this.offsetX = offsetX;
		swing = new VerticalStick(container);
		// Scale is random in [0.7, 1.0) times 8, so between 5.6 and 8, which gives each lantern a
		// slightly different swing.
		swing.setScale((float)(0.7f + Math.random() *  0.3f) * 8);
		swing.setDamping(0.98f);
		createGroundLight();
	}


	/**
	 * The mask may be missing from the land, so later steps null-check groundLight. It sits at the
	 * body's x plus half the measured bounds x plus offsetX: body x 100, bounds x 60 and offsetX
	 * -30 give 100.
	 */
	private void createGroundLight () {
		groundLight = owner.getLandscape().getLand().buildDobForKey("LanternGroundLightMask");
		if (groundLight == null) return;
		groundLight.setAlpha(0.3f);
		groundLight.name = "ground_light_mask_" + lantern.name;
		DisplayContainer parent = lantern.parent;
		DisplayObject body = parent.getChildByName("body");
		DisplayUtil.measureBounds(body, bounds);
		groundLight.setX(body.getX() + bounds.x / 2 + offsetX);
		groundLight.setY(bounds.y);
		// Index 0 places the mask behind every other child of the lamp's parent.
		parent.addChildAt(groundLight, 0);
	}
	
	private void removeGroundLight () {
		if (groundLight == null) return;
		DisplayContainer parent = groundLight.parent;
		parent.removeChild(groundLight);
		groundLight = null;
	}
	
	public void dispose () {
		lantern.setRotation(0);
		swing.dispose();
		swing = null;
		removeGroundLight();
	}
	
	public void updateColors (float[] bodyMatrix, float[] lightMatrix) {
		boolean notableDate = owner.stageModel.getDay().isNotableDate(2);
		boolean isEasterDay = owner.stageModel.momentModel.day.isNotableDate(4);
		boolean eggVisible = isEasterDay && owner.stageModel.haveFun() && egg != null;
		// The normal lantern hides whenever a heart lamp or an egg takes its place.
		lantern.setVisible(!notableDate && !eggVisible);
		
		DisplayObject swingTarget = lantern;
		
		if (notableDate) {
			// The heart lamp is built once and kept while the date stays notable; each update
			// copies the lantern position onto it.
			if (heartLamp == null) {
				heartLamp = owner.getLandscape().getLand().buildDobForKey("HeartLantern");
				lantern.parent.addChild(heartLamp);
			}
			DisplayObject dob = heartLamp;
			dob.setX(lantern.getX());
			dob.setY(lantern.getY());
			swingTarget = dob;
		}
		
		// Leaving the notable date removes and drops the heart lamp, so it is built again the next
		// time.
		if (heartLamp != null && !notableDate) {
			DisplayObject dob = heartLamp;
			if (dob.parent != null) lantern.parent.removeChild(dob);
			heartLamp = null;
		}
		
		if (eggVisible) {
			// The actor is wrapped in its own container so the wrapper can be moved while the
			// actor keeps its scale and rotation of pi. The wrapper sits below the lantern by
			// twice the vector scale.
			if (eggActor == null) {
				eggActor = new EggActor(egg, owner.getLandscape());
				DisplayContainer eggContainer = new DisplayContainer();
				eggContainer.addChild(eggActor);
				lantern.parent.addChild(eggContainer);
				eggActor.setScale(owner.getVectorScale() * 0.65f);
				eggActor.setRotation((float)Math.PI);
				eggActor.distance = owner.getDistance();
			}
			DisplayContainer eggContainer = eggActor.parent;
			eggContainer.setX(lantern.getX());
			eggContainer.setY(lantern.getY() + owner.getVectorScale() * 2);
		}
		else {
			EggActor actor = eggActor;
			if (actor != null) {
				// Removing the wrapper container, which is the actor's parent, takes the actor out
				// with it.
				lantern.parent.removeChild(actor.parent);
				eggActor = null;
			}
		}
		
		swing.setTarget(swingTarget);
		
		// The "light_on" and "light_off" children are used without null checks, while "glow" is
		// optional.
		boolean lampOn = owner.stageModel.light.isDarkForHuman();
		DisplayObject body = lantern.getChildByName("body");
		DisplayObject glow = lantern.getChildByName("glow");
		DisplayObject lampOnBob = lantern.getChildByName("light_on");
		DisplayObject lampOffDob = lantern.getChildByName("light_off");
		lampOnBob.setVisible(lampOn);
		lampOffDob.setVisible(!lampOn);
		
		body.setColorTransform(bodyMatrix);
		if (glow != null) glow.setVisible(lampOn);
		if (lampOn) {
			lampOnBob.setColorTransform(lightMatrix);
			if (glow != null) glow.setColorTransform(lightMatrix);
		}
		else {
			lampOffDob.setColorTransform(bodyMatrix);
		}
		if (groundLight != null) {
			// The ground light shows only while lit and while no heart lamp replaces the lantern.
			groundLight.setVisible(lampOn && !notableDate);
		}
	}
}
