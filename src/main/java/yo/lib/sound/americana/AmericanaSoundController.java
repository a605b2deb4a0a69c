/*
 * Plays the Americana scene's sounds: an ambient controller and a wind loop, both sharing one
 * context with its own timer queue. start subscribes to stage model changes and takes the first
 * reading. A full or weather change stores the sun altitude and rereads the model. An astro-only
 * change rereads only when the altitude differs from the stored one, which skips updates for
 * moment changes that leave the sun where it was. reflectModel updates the wind controller; the
 * ambient controller is built with the context and disposed here, but it is never asked to update
 * in this class.
 */
package yo.lib.sound.americana;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import rs.lib.time.TimerQueue;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class AmericanaSoundController {
	private UniversalSoundContext mySoundContext;
	private YoStageModel myStageModel;
	private WindSoundController myWindController;
	private AmericanaAmbientSoundController myAmbientController;
	/**
	 * NaN never equals any altitude, so the first astro change after construction always triggers
	 * a reread.
	 */
	private double myCurrentSunElevation = Double.NaN;
	
	public AmericanaSoundController (YoStageModel stageModel, DynamicWindModel wind) {
		myStageModel = stageModel;
		mySoundContext = new UniversalSoundContext(stageModel.soundManager, stageModel);
		mySoundContext.timerQueue = new TimerQueue();
		
		myAmbientController = new AmericanaAmbientSoundController(mySoundContext);
		myWindController = new WindSoundController(mySoundContext, wind);
		myWindController.leavesSupport = false;
		
	}

	private void reflectModel () {
		mySoundContext.readStageModel();
		myWindController.update();
	}

	public void dispose () {
		myStageModel.onChange.remove(onStageModelChange);
		// The stage listener is removed before teardown, so no event can reach the controllers
		// after they are disposed.
		myAmbientController.dispose(); 
		myAmbientController = null;
		myWindController.dispose();
		myWindController = null;
		mySoundContext.dispose();
		mySoundContext = null;
	}

	
	public void setPlay (boolean value) {
		mySoundContext.setPlay(value);
	}
	
	public void start () {
		myStageModel.onChange.add(onStageModelChange);
		reflectModel();
	}

	private EventListener onStageModelChange = new EventListener() {
		public void onEvent (Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)((ValueEvent)event).value;
			if (delta.all || delta.weather) {
				// Storing the altitude here keeps a following astro event at the same altitude
				// from causing a second reread.
				myCurrentSunElevation = myStageModel.momentModel.astro.sunMoonState.sunCoord.altitude;
				reflectModel();
				return;
			}
			
			MomentModelDelta momentDelta = delta.momentModelDelta;
			if (momentDelta != null && momentDelta.astro) {
				double sunElevation = myStageModel.momentModel.astro.sunMoonState.sunCoord.altitude;
				if (myCurrentSunElevation != sunElevation) {
					myCurrentSunElevation = sunElevation;
					reflectModel();
				}
				return;
			}
		}
	};
	
}
