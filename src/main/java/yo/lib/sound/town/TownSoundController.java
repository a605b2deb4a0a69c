/*
 * Plays the town scene's sounds: an ambient controller and a wind loop sharing one context with
 * its own timer queue. start subscribes to stage model changes and takes the first reading. A full
 * or weather change stores the sun altitude and rereads the model. An astro-only change rereads
 * only when the altitude differs from the stored one. reflectModel updates only the wind
 * controller, while the ambient controller is created with the shared context and disposed with
 * it.
 */
package yo.lib.sound.town;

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

public class TownSoundController {
	private UniversalSoundContext mySoundContext;
	private YoStageModel myStageModel;
	private WindSoundController myWindController;
	private TownAmbientSoundController myAmbientController;
	/**
	 * NaN compares unequal to every value, so the first astro change always rereads the model.
	 */
	private double myCurrentSunElevation = Double.NaN;
	
	public TownSoundController (YoStageModel stageModel, DynamicWindModel wind) {
		myStageModel = stageModel;
		mySoundContext = new UniversalSoundContext(stageModel.soundManager, stageModel);
		mySoundContext.timerQueue = new TimerQueue();
		
		myAmbientController = new TownAmbientSoundController(mySoundContext);
		myWindController = new WindSoundController(mySoundContext, wind);
		myWindController.leavesSupport = false;
		
	}

	private void reflectModel () {
		mySoundContext.readStageModel();
		myWindController.update();
	}

	public void dispose () {
		// The stage listener goes first so a late model change cannot reach controllers that are
		// being released.
		myStageModel.onChange.remove(onStageModelChange);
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
				myCurrentSunElevation = myStageModel.momentModel.astro.sunMoonState.sunCoord.altitude;
				reflectModel();
				return;
			}
			
			MomentModelDelta momentDelta = delta.momentModelDelta;
			if (momentDelta != null && momentDelta.astro) {
				// The altitude is rounded to float before comparing and storing, so after this
				// branch the stored value has float precision and changes smaller than that are
				// ignored.
				float value = (float)myStageModel.momentModel.astro.sunMoonState.sunCoord.altitude;
				if (myCurrentSunElevation != value) {
					myCurrentSunElevation = value;
					reflectModel();
				}
				return;
			}
		}
	};
	
}
