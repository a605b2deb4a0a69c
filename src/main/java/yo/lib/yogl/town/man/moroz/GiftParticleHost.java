/*
 * Spawns bursts of gift particles at Moroz's position and advances them each frame. launchGifts
 * makes sure a particle container sits right after Moroz in his parent and converts his origin
 * into that container's coordinates. It then picks a count, a kind and a speed factor, and builds
 * boxes, stripes or stars from sprite symbols. Each particle adds itself here through
 * particleStarted and removes itself through particleStopped when it comes to rest, and tick steps
 * the live list. Every particle reads the shared scale and groundAcceleration fields during its
 * tick.
 */
package yo.lib.yogl.town.man.moroz;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.runtime.ui.actor.Actor;
import app.ui.box.DisplayUtil;
import rs.lib.util.RandomUtils;

import java.util.ArrayList;

import yo.lib.yogl.stage.landscape.ParticleManager;

/**
 * Создаёт частицы подарков рядом с Морозом и обновляет их движение.
 */
public class GiftParticleHost {
	private final static int RANDOM = 1;
	private final static int STARS = 2;
	private final static int STAR_YELLOW = 16771176;
	private final static int[] GIFT_BOX_COLORS = {
			1164543, 8708607, 16743353, 16764103, 7593034, 10153849,
			16753920, 16763496, 16704856, 16774592, 16777215, 14443106 };
	private static int ourContainerId = 0;
	private DisplayContainer myParticleContainer;

	public GiftParticleHost(Moroz moroz) {
		myMoroz = moroz;
		scale = 1;
		float gravity = 0.02f;
		// 0.02 squared gives 0.0004; each particle multiplies this by scale.
		groundAcceleration = (float) Math.pow(gravity, 2);
	}

	private GiftParticle randomiseGiftBox() {
		DisplayContainer box = (DisplayContainer)myMoroz.getStreetLife().getActorsSpriteTree().createSymbolInstance("GiftBox");
		DisplayObject ribbon = box.getChildByName("ribbon");
		DisplayObject boxBody = box.getChildByName("body");
		int[] colors = GIFT_BOX_COLORS;
		// цвета идут парами: корпус и лента
		int i = (int)Math.floor(Math.random() * colors.length / 2);
		boxBody.setColor(colors[2 * i]);
		ribbon.setColor(colors[2 * i + 1]);
		// Boxes are 0.4 to 0.8 times Moroz's scale.
		float boxScale = (float)((0.4 + 0.4 * Math.random()) * myMoroz.getScale());
		box.setScaleX(boxScale);
		box.setScaleY(boxScale);
		GiftParticle item = new GiftParticle(this, box);
		item.box = true;
		item.elasticity = (float)(0.4 + 0.0 * Math.random());
		return item;
	}

	private GiftParticle randomiseGiftStar() {
		DisplayContainer star = (DisplayContainer)myMoroz.getStreetLife().getActorsSpriteTree().createSymbolInstance("GiftStar");
		star.setColor(STAR_YELLOW);
		float starScale = (float)((0.3 + 0.4 * Math.random()) * myMoroz.getScale());
		star.setScaleX(starScale);
		star.setScaleY(starScale);
		GiftParticle particle = new GiftParticle(this, star);
		particle.box = false;
		particle.elasticity = (float)(0.4 + 0.1 * Math.random());
		return particle;
	}

	private GiftParticle randomiseGiftStripe() {
		DisplayContainer stripeMc = (DisplayContainer)myMoroz.getStreetLife().getActorsSpriteTree().createSymbolInstance("GiftStripe");
		// A stripe takes any single entry of the palette, not a pair.
		stripeMc.setColor(RandomUtils.pickInt(GIFT_BOX_COLORS));
		float starScale = (float)((0.3 + 0.2 * Math.random()) * myMoroz.getScale());
		stripeMc.setScaleX(starScale);
		stripeMc.setScaleY(starScale);
		GiftParticle particle = new GiftParticle(this, stripeMc);
		particle.stripe = true;
		particle.elasticity = 0.2f;
		particle.stripeRotationSpeed = 0;
		return particle;
	}

	public void dispose() {
		if (myParticleContainer != null) {
			myParticleContainer = null;
		}
	}

	public void dropParticleContainer() {
		myParticleContainer = null;
	}

	public void launchGifts() {
		DisplayContainer parent;
		float z;
		// The container is rebuilt when it is missing or no longer has a parent, for example after
		// dropParticleContainer.
		if (myParticleContainer == null || myParticleContainer.parent == null) {
			parent = myMoroz.parent;
			int morozIndex = parent.children.indexOf(myMoroz);
			myParticleContainer = new DisplayContainer();
			myParticleContainer.name = "particleContainer";
			// контейнер встаёт по глубине между Морозом и следующим объектом
			z = myMoroz.getZ() + 1;
			// With Moroz at z 10 and the next child at z 14, the container gets z 12. If Moroz is
			// the last child or the next z is NaN, the container gets Moroz's z plus 1.
			if (morozIndex < parent.children.size() - 1) {
				float nextZ = Actor.getDobZ(parent.getChildAt(morozIndex + 1));
				if (!Float.isNaN(nextZ)) {
					z = myMoroz.getZ() + (nextZ - myMoroz.getZ()) / 2;
				}
			}
			myParticleContainer.pseudoZ = z;
			parent.addChildAt(myParticleContainer, morozIndex + 1);
		}
		myTempPoint.x = 0;
		myTempPoint.y = 0;
		Point2 mp = DisplayUtil.localToGlobal(myMoroz, myTempPoint);
		mp = DisplayUtil.globalToLocal(myParticleContainer, mp);
		// Normalised so that a Moroz scale times vectorScale of 0.35 gives a scale of 1.
		scale = myMoroz.getScale() * myMoroz.vectorScale / 0.35f;
		int count = RandomUtils.randomInt(8, 20);
		int type;
		if (Math.random() < 0.1) {
			type = STARS;
		} else {
			type = RANDOM;
		}
		float speedMod = (float)(0.8 + 0.4 * Math.random());
		// In 10 percent of bursts the speed factor is 1.5 with 20 particles. Otherwise 5 percent
		// of the rest use 2.5 with 28.
		if (Math.random() < 0.1) {
			speedMod = 1.5f;
			count = 20;
		} else if (Math.random() < 0.05) {
			speedMod = 2.5f;
			count = 28;
		}
		GiftParticle particle = null;
		for (int i = 0; i < count; i++) {
			float dh = 0;
			float r = (float)Math.random();
			// Mixed bursts are about 30 percent boxes, 60 percent stripes and 10 percent stars;
			// boxes get an extra horizontal base of 20.
			if (type == RANDOM) {
				if (r < 0.3) {
					particle = randomiseGiftBox();
					dh = 20;
				} else if (r < 0.9) {
					particle = randomiseGiftStripe();
				} else {
					particle = randomiseGiftStar();
				}
			} else if (type == STARS) {
				particle = randomiseGiftStar();
			}
			particle.x = mp.x;
			particle.y = mp.y;
			// For a box with random 0.5, speedMod 1 and scale 1: (20 + 25) / 1000 = 0.045.
			particle.xSpeed = (float)((dh + 50 * Math.random() * speedMod) / 1000 * scale);
			if (Math.random() < 0.5) {
				particle.xSpeed = -particle.xSpeed;
			}
			// A negative ySpeed moves the particle up, since the ground test treats larger y as
			// lower.
			particle.ySpeed = -(float)((150 + 200 * Math.random() * speedMod) / 1000 * scale);
			// Each particle lands up to 10 * scale below the launch point, so the pile spreads
			// out.
			particle.yGround = (float)(mp.y + 10 * Math.random() * scale);
			particle.rotation = (float)(Math.PI * 2 * Math.random());
			myParticleContainer.addChild(particle.getMc());
			if (particleManager != null) {
				particleManager.add(particle.getMc());
			}
			// start comes after setup because it records the display object's current scale and
			// registers the particle for ticking.
			particle.start();
		}
	}

	public void particleStarted(GiftParticle particle) {
		myParticles.add(particle);
	}

	public void particleStopped(GiftParticle particle) {
		int i = myParticles.indexOf(particle);
		// This runs from a particle's tick inside the host loop; removing the particle shifts
		// later entries down by one.
		myParticles.remove(i);
	}

	public void tick(float dt) {
		int size = myParticles.size();
		for (int i = 0; i < size; i++) {
			GiftParticle particle = myParticles.get(i);
			particle.tick(dt);
			// остановившаяся частица уже удалена из списка
			if (!particle.running) {
				// Stepping back and shrinking size makes the loop revisit the index that now holds
				// the next particle.
				i--;
				size--;
			}
		}
	}

	public ParticleManager particleManager;
	public float scale;
	public float groundAcceleration;
	private ArrayList<GiftParticle> myParticles = new ArrayList();
	private Moroz myMoroz;
	private Point2 myTempPoint = new Point2();
}
