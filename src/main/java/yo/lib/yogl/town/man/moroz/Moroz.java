/*
 * A street character that owns a GiftParticleHost. Tapping launches a gift burst, and each tick
 * advances the particles after the base character's tick. Exiting drops the particle container, so
 * the next launch builds a new one under the current parent.
 */
package yo.lib.yogl.town.man.moroz;

import app.display.TouchInputEvent;

import yo.lib.yogl.town.creature.CreatureContext;
import yo.lib.yogl.town.man.NewMan;

public class Moroz extends NewMan {

	public Moroz(CreatureContext context) {
		super(context);
		profileProjection = true;
		canBeBig = false;
		myParticleHost = new GiftParticleHost(this);
	}

	@Override
	protected void doDispose() {
		myParticleHost.dispose();
	}

	@Override
	protected boolean doNeedUmbrellaHand() {
		return role == NewMan.MOROZ;
	}

	@Override
	protected void doTap(TouchInputEvent event) {
		super.doTap(event);
		launchGifts();
	}

	@Override
	public void exited() {
		super.exited();
		myParticleHost.dropParticleContainer();
	}

	public GiftParticleHost getParticleHost() {
		return myParticleHost;
	}

	public void launchGifts() {
		myParticleHost.launchGifts();
	}

	@Override
	public void tick(float dt) {
		super.tick(dt);
		myParticleHost.tick(dt);
	}

	private GiftParticleHost myParticleHost;
}
