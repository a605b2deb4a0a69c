/*
 * Fills a poster frame at distance 205 with one of the textures "Poster1" to "Poster10", picked at
 * random on attach, or "Poster6" in test mode. The poster replaces the "stub" inside "container",
 * scaled to cover the stub and clipped to its size. Snow, body and container are then tinted with
 * the snow, plain and light transforms on attach and on all or light stage changes.
 */
package app.landscape.parts;

import app.runtime.AppLog;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Rectangle;
import app.display.TexturedQuad;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class PosterPart extends LandscapePart {
	private TexturedQuad poster;
	private float stubHeight;
	public PosterPart (String name) {
		super(name);
	}
	
	private void update () {
		updateLight();
	}
	
	
	private void updateLight () {
		DisplayObject snow = getContentContainer().getChildByName("snow");
		if (snow != null) {
			float[] matrix = snow.requestColorTransform();
			stageModel.findColorTransform(matrix, 205, "snow");
			snow.applyColorTransform();
		}
		DisplayObject dob = getContentContainer().getChildByName("body");
		float[] matrix = dob.requestColorTransform();
		stageModel.findColorTransform(matrix, 205);
		dob.applyColorTransform();
		dob = getContentContainer().getChildByName("container");
		matrix = dob.requestColorTransform();
		stageModel.findColorTransform(matrix, 205, "light");
		dob.applyColorTransform();
	}


	@Override
	protected void doAttach () {
		// k runs from 0 to 9 and becomes 1 to 10 after the increment; test mode fixes it at 5,
		// giving "Poster6".
		int k = (int)(Math.random()*10);
		if (AppLog.isTestMode) k = 5;
		k++;
		String key = "Poster" + k;
		DisplayContainer container = (DisplayContainer)getContentContainer().getChildByName("container");
		TexturedQuad stub = (TexturedQuad)container.getChildByName("stub");
		poster = (TexturedQuad)getLandscape().getLand().buildDobForKey(key);
		// If the land has no such key, the stub stays in place and attach does no coloring.
		if (poster == null) return;
		stubHeight = stub.getHeight();
		
		// Scale picks the larger of the height and width ratios so the stub is covered. For a
		// 100x50 stub and a 200x200 poster, the height ratio is 0.25, giving width 50, which is
		// less than 100, so ky becomes 0.5.
		float ky = stubHeight / poster.getHeight();
		if (stub.getWidth() > poster.getWidth() * ky) {
			ky = stub.getWidth() / poster.getWidth();
		}
		
		poster.setScaleX(ky);
		poster.setScaleY(ky);
		
		// Shifts the poster left by a random amount up to its width overflow beyond the stub, and
		// centers it vertically on the stub.
		poster.setX((float)(-Math.random() * (poster.getWidth() - stub.getWidth())));
		poster.setY(stub.getHeight() / 2 - poster.getHeight() / 2);
		
		// The clip rect matches the stub at the origin, so poster overflow outside the stub area
		// is hidden.
		container.setClipRect(clipRect);
		clipRect.x = 0;
		clipRect.y = 0;
		clipRect.width = stub.getWidth();
		clipRect.height = stub.getHeight();
		
		container.addChildAt(poster, 0);
		// The stub is removed only after the poster is inserted at index 0 in its place.
		if (stub.parent != null) container.removeChild(stub);
		
		update();
	}
	private Rectangle clipRect = new Rectangle();


	@Override
	protected void doInit () {
		setDistance(205);
	}
	

	@Override
	protected void doDetach () {
		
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
