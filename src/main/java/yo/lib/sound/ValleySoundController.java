/*
 * Runs the valley scene's sounds: wind, birds, crickets, sheep and a quiet town clock. The
 * constructor builds one shared context with its own timer queue and hands it to the wind, bird,
 * cricket and sheep controllers. start must be called to subscribe to the stage model and take the
 * first reading. After that, a change flagged as all, weather or astro makes the context reread
 * the model and each of those controllers update from it. The clock controller works from the
 * sound manager and model directly, so setPlay forwards to it separately.
 */
package yo.lib.sound;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import rs.lib.time.TimerQueue;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.sound.town.TownClockSoundController;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class ValleySoundController {
	private UniversalSoundContext mySoundContext;
	private YoStageModel myStageModel;
	private WindSoundController myWindController;
	private BirdMultiSoundController myBirdMultiController;
	private CricketSoundController myCricketController;
	private TownClockSoundController myClockController;
	private SheepFlockSoundController mySheepFlockController;
	
	public ValleySoundController (YoStageModel stageModel, DynamicWindModel wind) {
		myStageModel = stageModel;
		mySoundContext = new UniversalSoundContext(stageModel.soundManager, stageModel);
		mySoundContext.timerQueue = new TimerQueue();
		
		myWindController = new WindSoundController(mySoundContext, wind);
		myWindController.leavesSupport = false;
		myBirdMultiController = new BirdMultiSoundController(mySoundContext);
		myCricketController = new CricketSoundController(mySoundContext);
		myClockController = new TownClockSoundController(stageModel.soundManager, stageModel);
		// The clock scales its volume by this factor after halving, so each chime plays at 1 × 0.5
		// × 0.1 = 0.05.
		myClockController.volumeFactor = 0.1f;
		mySheepFlockController = new SheepFlockSoundController(mySoundContext);
		mySheepFlockController.pan = 0.5f;
		
	}

	/**
	 * readStageModel must run first, because each update reads the fresh values from the shared
	 * context.
	 */
	private void reflectModel () {
		mySoundContext.readStageModel();
		myWindController.update();
		myBirdMultiController.update();
		myCricketController.update();
		mySheepFlockController.update();
	}

	public void dispose () {
		// The listener is removed first so no model change can call reflectModel on controllers
		// being torn down.
		myStageModel.onChange.remove(onStageModelChange);
		myClockController.dispose();
		myClockController = null; 
		myWindController.dispose();
		myWindController = null;
		mySoundContext.dispose();
		mySoundContext = null;
	}

	
	public void setPlay (boolean value) {
		mySoundContext.setPlay(value);
		myClockController.setPlay(value);
	}
	
	public void start () {
		myStageModel.onChange.add(onStageModelChange);
		reflectModel();
	}

	private EventListener onStageModelChange = new EventListener() {
		public void onEvent (Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)((ValueEvent)event).value;
			// A full or weather change always rereads; moment changes count only when they touch
			// the astro data, and all other deltas are ignored.
			if (delta.all || delta.weather) {
				reflectModel();
				return;
			}
			
			MomentModelDelta momentDelta = delta.momentModelDelta;
			if (momentDelta != null && momentDelta.astro) {
				reflectModel();
				return;
			}
		}
	};
	
}
