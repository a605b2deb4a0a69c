/*
 * Tints a lamp part by whether its LanternModel light is on: the stage model's "light" transform
 * when on, and the plain transform at distance 225 when off. It subscribes to the model's light
 * switch on attach, so LightPartListener triggers update. It also refreshes on stage changes to
 * all or light.
 */
package app.landscape.parts;

import app.landscape.builtin.town.parts.model.LanternModel;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;
import app.runtime.event.EventListener;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class LightPart extends LandscapePart {
	private LanternModel model;
	private EventListener listener = new LightPartListener(this);
	
	public LightPart(String name, LanternModel model) {
		super(name);
		this.model = model;
	}

	final void update () {
		updateLight();
	}


	private void updateLight () {
		boolean lightOn = model.getState().light.on;
		
		DisplayObject dob =  getDob();
		// Scratch matrices come from the current Stage instead of being allocated, and they are
		// filled in place just before being set.
		float[] body = Stage.current().baseMatrix;
		float[] light = Stage.current().worldMatrix;
		stageModel.findColorTransform(body, 225);
		stageModel.findColorTransform(light, 225, "light");
		// When the content has a "snow" child, the snow gets the light transform when on or the
		// "snow" transform when off, and the body tint moves to the "body" child. Otherwise the
		// whole object is tinted.
		if (dob instanceof DisplayContainer) {
			DisplayObject snowDob = getContentContainer().getChildByName("snow");
			if (snowDob != null) {
				if (lightOn) {
					snowDob.setColorTransform(light);
				}
				else {
					float[] snow = Stage.current().localMatrix;
					stageModel.findColorTransform(snow, 225, "snow");
					snowDob.setColorTransform(snow);
				}
				dob = getContentContainer().getChildByName("body");
			}
		}
		if (lightOn) {
			dob.setColorTransform(light);
		}
		else {
			dob.setColorTransform(body);
		}
	}

	@Override
	protected void doAttach () {
		model.getState().light.onSwitch.add(listener);
		update();
	}


	@Override
	protected void doDetach () {
		model.getState().light.onSwitch.remove(listener);
	}


	@Override
	protected void doInit () {
		setDistance(225);
	}


	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (delta.all) {
			update();
			return;
		}
		if (delta.light) {
			updateLight();
			return;
		}
				
	}
}
