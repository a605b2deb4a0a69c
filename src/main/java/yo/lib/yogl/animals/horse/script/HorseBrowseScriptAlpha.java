/*
 * Runs an endless random browse loop for a horse: it starts by grazing, and the finish listener of
 * each sub-script chooses the next one. A finished graze leads to a walk (fast, with the head
 * lowered, 90% of the time), a finished walk leads to a rare turn, a short slow walk or another
 * graze, and a finished turn leads to a graze or a slow walk with equal odds. A listener on the
 * horse's control-point event also starts a turn whenever the horse has passed an edge while
 * moving away from the allowed range.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;
import app.runtime.ui.actor.Actor;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.animals.horse.Horse;

public class HorseBrowseScriptAlpha extends HorseScript {
	/**
	 * NaN disables an edge; either edge can be set alone.
	 */
	public float leftEdge = Float.NaN;
	public float rightEdge = Float.NaN;
	private EventListener onControlPoint = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (needTurn()){
				turn();
			}
		}
	};
	
	public HorseBrowseScriptAlpha(Horse horse) {
		super(horse);
	}

	private void go(boolean fastGo){
		// Fast walks run from 1 to 7 steps and slow ones from 2 to 20, within the bounds
		// RandomUtils.randomInt applies.
		int stepCount = fastGo ? RandomUtils.randomInt(1, 7) : RandomUtils.randomInt(2, 20);		
		
		ScriptGroup script = new ScriptGroup();
		Horse horse = getHorse();
		HorseHeadScript headScript = new HorseHeadScript(horse);
		// 4 lowers the head, 3 raises it
		headScript.direction = fastGo ? 4 : 3;
		script.add(headScript);
		HorseWalkScript horseScript = new HorseWalkScript(horse);
		horseScript.setStepCount(stepCount);
		script.add(horseScript);
		runSubScript(script, onGoFinish);
	}
	
	private void graze(){
		HorseGrazeScript script = new HorseGrazeScript(getHorse());
		// The cast to long drops the fraction, so 4.7 seconds becomes 4.
		script.setLifeDelaySec((long) RandomUtils.randomFloat(2f, 5f));
		// About 1 graze in 40 replaces the short delay with a long one of 20 to 30 seconds.
		if (Math.random() < 0.025f){
			script.setLifeDelaySec((long) RandomUtils.randomFloat(20f, 30f));
		}
		runSubScript(script, onGrazeFinish);
	}
	
	private boolean needTurn(){
		Actor horse = getHorse();
		// A turn is needed only past the left edge while direction is 1, or past the right edge
		// while direction is 2.
		return !Float.isNaN(leftEdge) && horse.getX() < leftEdge && horse.getDirection() == 1 ||
				!Float.isNaN(rightEdge) && horse.getX() > rightEdge && horse.getDirection() == 2;
	}
	
	private void turn(){
		Script turnScript = new HorseTurnScript(getHorse());
		runSubScript(turnScript, onTurnFinish);
	}
	
	private Script.FinishListener onGrazeFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			double r = Math.random();
			// fastGo is true when r is at least 0.1, so about 90% of walks after grazing are fast.
			boolean fastGo = !(r < 0.1f);
			go(fastGo);
		}
	};
	
	private Script.FinishListener onGoFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			Horse horse = getHorse();
			// Each branch draws a new random number: turn has a chance of about 2.5%, a slow walk
			// about 0.975 * 0.05 ≈ 4.9%, and grazing takes the rest, about 92.6%.
			if (Math.random() < 0.025f){
				turn();
			}
			else if (Math.random() < 0.05f){
				go(false);
			}
			else{
				graze();
			}
		}
	};
	
	private Script.FinishListener onTurnFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			double r = Math.random();
			if (r < 0.5){
				graze();
			}
			else{
				go(false);
			}
		}
	};
	
	@Override
	protected void doFinish() {
		// Removes the listener that doStart added, so a finished script no longer starts turns.
		getHorse().onControlPoint.removeListener(onControlPoint);		
	}

	@Override
	protected void doStart() {
		graze();
		getHorse().onControlPoint.addListener(onControlPoint);
	}
}
