/*
 * Shows a heart whose lit or unlit look follows the stage's light. attach looks up three named
 * children and subscribes to stage model changes. On each change, whether it is dark for a human
 * picks which children show, and the stage model fills a colour transform for the stored distance,
 * which is applied to the visible parts. detach unsubscribes.
 */
package yo.lib.yogl.effects.valentine;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.stage.model.YoStageModel;

public class ValentineHeart {
	/**
	 * Must run before the stage model fires a change, because the listener dereferences the
	 * children looked up here.
	 */
	public void attach (DisplayContainer container) 
	{
		this.container = container;
		myOn = container.getChildByName("light_on");
		myOff = container.getChildByName("light_off");
		myGlow = container.getChildByName("glow");
		
		myStageModel.onChange.add(this.onStageModelChange);
	}
	
	public void detach ()
	{
		myStageModel.onChange.remove(this.onStageModelChange);
		this.container = null;
	}
	
	public ValentineHeart (YoStageModel stageModel, float distance) {
		myStageModel = stageModel;
		myDistance = distance;
	}
	
	private EventListener onStageModelChange = new EventListener () {
		@Override
		public void onEvent (Event event) {
			boolean darkForHuman = myStageModel.light.isDarkForHuman();
			myOn.setVisible(darkForHuman);
			myGlow.setVisible(darkForHuman);
			myOff.setVisible(!darkForHuman);
			
			if (darkForHuman) {
				// The glow gets the same array as the lit part, so both carry one tint.
				float[] colorTransform = myOn.requestColorTransform();
				myStageModel.findColorTransform(colorTransform, myDistance, "light");
				myOn.setColorTransform(colorTransform);
				myOn.applyColorTransform();
				myGlow.setColorTransform(colorTransform);
				myGlow.applyColorTransform();
			}
			else {
				float[] colorTransform = myOff.requestColorTransform();
				myStageModel.findColorTransform(colorTransform, myDistance, "light");
				myOff.setColorTransform(colorTransform);
				myOff.applyColorTransform();
			}
		}
	};

	public DisplayContainer container;
	private float myDistance;
	private DisplayObject myGlow;
	private DisplayObject myOff;
	private DisplayObject myOn;
	private YoStageModel myStageModel;
}
