/*
 * Turns the stage model's wind and gust readings into a constantly varying wind speed by
 * configuring a DynamicWindSpeedGenerator and re-dispatching its ticks as this object's onChange.
 * setStageModel subscribes to the model's change signal, and full or weather deltas re-run update,
 * which derives base value, spread and acceleration. After dispose the generator is gone, so
 * getPlay, getSpeed and setPlay must not be called.
 */
package yo.lib.yogl.stage.util;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class DynamicWindModel {
	private YoStageModel myStageModel;
	private EventListener onStageModelChange = new EventListener() {
		public void onEvent (Event e) {
			ValueEvent ve = (ValueEvent)e;
			if (myStageModel==null) return;
			YoStageModelDelta delta = (YoStageModelDelta)ve.value;
			if (delta.all || delta.weather) {
				update();
			}
		}
	};
	private EventListener onWindGeneratorChange = new EventListener() {
		public void onEvent (Event e) {
			// Forwards each generator tick with a null payload; listeners read the new value
			// through getSpeed.
			onChange.dispatch(null);
		}
	};
	
	public Signal onChange = new Signal();
	private DynamicWindSpeedGenerator myGenerator;

	public DynamicWindModel()
	{
		// At 5 ticks per second the generator's timer delay becomes 200 ms times AppLog.timeScale.
		float fps = 5f;
		myGenerator = new DynamicWindSpeedGenerator();
		myGenerator.setFps(fps);
		myGenerator.onChange.add(onWindGeneratorChange);
	}
	
	
	private void update ()
	{
		if (myStageModel==null) return;
		
		float windSpeed = myStageModel.getWindSpeed2d();
		if (Float.isNaN(windSpeed)) windSpeed = 0;

		float gustsSpeed = myStageModel.momentModel.weather.wind.gustsSpeed.getValue();
		if (Float.isNaN(gustsSpeed)) gustsSpeed = 0;


		// Spread is 20% of the wind speed unless gusts exceed it, e.g. wind 10 and gusts 14 give
		// radius 4, while gusts 8 give radius 2.
		float radius = Math.abs(windSpeed * .2f);
		if (Math.abs(gustsSpeed)>Math.abs(windSpeed) ){
			radius = Math.abs(gustsSpeed)-Math.abs(windSpeed);
		}

		float v0 = Math.abs(windSpeed/1f); // acceleration, proportional to the wind speed
		float t0 = 0f; // start velocity factor
		// With zero start velocity the distance is v0*dt*dt/2, so wind 10 moves the value 5 units
		// in the first second.
		DynamicWindSpeedGenerator.SimpleInterpolationFunctor interpolationFunctor = new DynamicWindSpeedGenerator.SimpleInterpolationFunctor(t0*v0, v0);

		myGenerator.setRadius(radius);
		myGenerator.setInterpolationFunctor(interpolationFunctor);
		myGenerator.setBaseValue(windSpeed);
	}
	
	
	public void dispose ()
	{
		if (myGenerator==null) {
			AppLog.error("DynamicWindModel.dispose(), myGenerator instanceof null, skipped");
			return;
		}
		myGenerator.onChange.removeListener(onWindGeneratorChange);
		myGenerator.dispose();
		myGenerator = null;
		if (myStageModel==null) return;
		myStageModel.onChange.removeListener(onStageModelChange);
		myStageModel = null;
	}


	public boolean getPlay(){
		return myGenerator.isPlay();
	}
	
	public float getSpeed ()
	{
		return myGenerator.getValue();
	}


	public void setPlay(boolean v){
		myGenerator.setPlay(v);
	}
	
	public void setStageModel (YoStageModel v)
	{
		// Only one model can be attached; to swap models, pass null first to detach the old one.
		if (myStageModel!=null && v!=null) {
			AppLog.error("DynamicWindModel, stageModel is already set");
			return;
		}
		// Passing the same model, or null when none is set, does nothing.
		if (myStageModel==v) return;

		if (myStageModel!=null) myStageModel.onChange.removeListener(onStageModelChange);
		myStageModel = v;
		if (v!=null) v.onChange.add(onStageModelChange);
		if (v==null) return;
		
		update();
	}
	

}
