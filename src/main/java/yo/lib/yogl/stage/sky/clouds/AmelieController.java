/*
 * Spawns special clouds in the cumulus field on a random timer and on request, loading their
 * texture atlas on first use. A stage-model listener enables spawning from haveFun(), setPlay
 * follows the host's play state, and the timer runs only while both are true. Every spawn goes
 * through callSpawnFunction, which starts the atlas load on the first call, drops calls while the
 * load runs or after it failed, and otherwise runs the spawn at once. dispose detaches the timer
 * and model listeners and clears the host.
 */
package yo.lib.yogl.stage.sky.clouds;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import engine.core.gl.texture.AtlasLoadTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.sky.clouds.classicCloudField.ClassicCloudField;

public class AmelieController {
	public static String ATLAS_URL = "stage/sky/amelie_clouds";
	private final EventListener onStageModelChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Only a delta that marks the whole model changed re-reads haveFun(); partial deltas
			// leave the enabled flag as it is.
			if (((YoStageModelDelta)((ValueEvent)e).value).all)
				setEnabled(myHost.getStageModel().haveFun());
		}
	};

	private EventListener tickSpawn = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Each timer tick spawns once and then re-arms the timer with a fresh random delay, so
			// spawns come at irregular intervals.
			spawnInRandomCloud();
			scheduleNextSpawn();
		}
	};

	private CumulusCloudsBox myHost;
	private Timer mySpawnTimer;
	private Runnable spawnInRandomCloudFunction = new Runnable() {
		public void run() {
			myHost.getField().getAmelieClouds().spawnInRandomCloud();
		}
	};
	private boolean myIsEnabled = false;
	private boolean myIsPlay = false;
	private Runnable spawnInAllFunction = new Runnable() {
		public void run() {
			// Skips the spawn unless the sky's cloud mode is one of the three cumulus modes and
			// the field is playing.
			if (!(isReady() && getField().isPlay())) return;
			myHost.getField().getAmelieClouds().spawnSurprise();
		}
	};
	private AtlasLoadTask myPreloadTask;
	private Task2.TaskFinishListener onPreloadFinish = new Task2.TaskFinishListener() {
		public void onFinish(TaskEvent event) {
			// The load can finish after dispose cleared the host; then the atlas is dropped.
			if (myHost == null) return;
			if (myPreloadTask.getError() != null) return;
			myHost.getField().getAmelieClouds().atlas = myPreloadTask.getAtlas();
			// Runs the spawn that triggered the load, so the first request is deferred rather than
			// lost.
			if (myPreloadCallback != null) {
				myPreloadCallback.run();
			}
		}
	};
	private Runnable myPreloadCallback;

	public AmelieController(CumulusCloudsBox host) {
		myHost = host;
		mySpawnTimer = new Timer(1000);
		mySpawnTimer.dispatcher.add(tickSpawn);
		YoStageModel stageModel = host.getStageModel();
		stageModel.onChange.add(onStageModelChange);
		// This first call does not start the timer, because play is still false.
		setEnabled(stageModel.haveFun());
	}

	public void dispose() {
		mySpawnTimer.dispatcher.remove(tickSpawn);
		myHost.getStageModel().onChange.remove(onStageModelChange);
		myHost = null;
	}

	public void setPlay(boolean isPlay) {
        if (myIsPlay == isPlay) return;
        myIsPlay = isPlay;
        updateSpawnTimer();
	}

	public void spawnInAll() {
        callSpawnFunction(spawnInAllFunction);
	}

	public void spawnInRandomCloud() {
        callSpawnFunction(spawnInRandomCloudFunction);
	}

	private void scheduleNextSpawn() {
		// The random value is in seconds over 0..2400 and is turned into ms; a quarter of the
		// range gives 600 s, a delay of 600000 ms.
		long msSeconds = (long)(1000 * RandomUtils.randomFloatInRange(new FloatRange2(0, 1200 * 2)));
		mySpawnTimer.setDelay(msSeconds);
		mySpawnTimer.start();
	}

	private void setEnabled(boolean enabled) {
		if (myIsEnabled == enabled) return;
		myIsEnabled = enabled;
		updateSpawnTimer();
	}

	private void updateSpawnTimer() {
		boolean isRunning = myIsEnabled && myIsPlay;
        // Returns when the timer already matches the wanted state, so a running countdown is not
        // restarted.
        if (mySpawnTimer.isRunning() == isRunning) return;
        if (isRunning) {
        	scheduleNextSpawn();
        } else {
        	mySpawnTimer.stop();
        }
	}

	private void callSpawnFunction(Runnable spawnFunction) {
		// The first call only starts the load; the spawn itself runs later from onPreloadFinish
		// through myPreloadCallback.
		if (myPreloadTask == null) {
	        preload(spawnFunction);
	        return;
        }

        if (myPreloadTask.isRunning()) {
        	return;
        }
        // A failed load is never retried, because myPreloadTask stays set.
        if (myPreloadTask.getError() != null) {
        	return;
        }

        spawnFunction.run();
	}

    private void preload(Runnable callback) {
        if (myPreloadTask != null) {
            return;
        }

        myPreloadCallback = callback;

        if (myHost == null) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myHost is null");
            }
            return;
        }

        if (myHost.stage == null) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myHost.stage is null");
            }
            return;
        }

        String atlasUrl = myHost.getStageModel().clipDir + "/" + ATLAS_URL;
        myPreloadTask = new AtlasLoadTask(myHost.stage.engine, atlasUrl);
        myPreloadTask.mode = 2;
        myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
    }

    private boolean isReady() {
       String clouds = myHost.getStageModel().momentModel.weather.sky.clouds.getValue();
        return GeneralUtils.equalsNullSafe(clouds, "partlyCloudy") || GeneralUtils.equalsNullSafe(clouds, "fair") || GeneralUtils.equalsNullSafe(clouds, "mostlyCloudy");
    }

    private ClassicCloudField getField() {
        return myHost.getField();
    }
}
