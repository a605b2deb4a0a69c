/*
 * Drives the ambient sound of a stage. The constructor builds one shared UniversalSoundContext,
 * its sound controllers and a looping background effect. updateSounds refreshes all of them from
 * the stage model. start subscribes a StageChangeListener to the model's onChange and runs one
 * update, and later updates come from that listener. dispose unsubscribes it before releasing the
 * wind controller and the context.
 */
package landscape.ambient;

import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.runtime.event.EventListener;
import rs.lib.time.TimerQueue;

import yo.lib.sound.BirdMultiSoundController;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.DogMultiSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class AmbientSoundManager {
private EventListener changeListener = new StageChangeListener(this);

private  YoStageModel stageModel;

private UniversalSoundContext soundContext;

private WindSoundController windSound;

private BirdMultiSoundController birdSound;

private DogMultiSoundController dogSound;

private MiscSoundController ambientSound;

private CricketSoundController cricketSound;

private SoundEffect loopSound;

public AmbientSoundManager(YoStageModel stageModel, DynamicWindModel windModel) {
	this.stageModel = stageModel;
	SoundManager soundManager = stageModel.soundManager;
	soundContext = new UniversalSoundContext(soundManager, stageModel);
	// The context gets a fresh TimerQueue of its own here, before any controller is built on it.
	soundContext.timerQueue = new TimerQueue();
	
	windSound = new WindSoundController(soundContext, windModel);
	
	birdSound = new BirdMultiSoundController(soundContext);
	dogSound = new DogMultiSoundController(soundContext);
	ambientSound = new MiscSoundController(soundContext);
	cricketSound = new CricketSoundController(soundContext);

	SoundEffect sound = new SoundEffect(soundManager, "yolib/naked_loop_2.ogg");
	sound.priority = 5;
	loopSound = sound;
	soundContext.add(loopSound);
}

final void updateSounds() {
	// The context reads the stage model first, so every controller below updates from the same
	// current state.
	soundContext.readStageModel();
	windSound.update();

	SoundEffect s = loopSound;
	// The loop is requested again on each update, centred at pan 0 and kept quiet at volume 0.04.
	s.setPlayRequested(true);
	s.setPan(0);
	s.setVolume(0.04f);
	
	birdSound.update();
	dogSound.update();
	ambientSound.update();
	cricketSound.update();
}

public void start() {
	stageModel.onChange.add(changeListener);
	updateSounds();
}

public void dispose() {
	stageModel.onChange.remove(changeListener);
	
	windSound.dispose();
	windSound = null;
	soundContext.dispose();
	soundContext = null;
}

/**
 * Forwards the play flag to the shared context, which dispose sets to null, so this is only valid
 * before dispose.
 */
public void setPlay(boolean value) {
	soundContext.setPlay(value);
}
}
