/*
 * Shows lightning images in the sky for the bolts reported by the stage's thunder model. While the
 * content is visible it listens to the model: a bolt start triggers a single atlas load, a flash
 * start adds a Lightening sprite keyed by the bolt's uin and placed by its pan, and a flash end
 * removes that sprite again. Layout scales and lifts every live sprite. Flashes that arrive before
 * the atlas has finished loading, or after a load error, draw nothing.
 */
package yo.lib.yogl.stage.sky.lightening;

import app.runtime.AppLog;
import app.display.TexturedQuad;
import app.display.TextureRegion;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.ui.texture.TextureAtlas;
import engine.core.gl.texture.AtlasLoadTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.util.HashMap;

import rs.lib.util.StringUtils;

import yo.lib.yogl.stage.model.ThunderModel;
import yo.lib.yogl.stage.model.thunder.Thunderbolt;
import yo.lib.yogl.stage.model.thunder.ThunderboltEvent;
import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;

public class LighteningBox extends SkyPartBox {
	
	private AtlasLoadTask myPreloadTask;
	private TextureAtlas myAtlas;
	
	private EventListener onBoltStart = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if(myPreloadTask == null) preload();
		}
		
	};
	
	private EventListener onBoltFlashStart = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// No load has been started yet, so there is no atlas to draw from.
			if(myPreloadTask == null) return;
			Thunderbolt bolt = ((ThunderboltEvent)event).getBolt();
			
			// Flashes that come while the atlas is still loading, or after it failed to load, are
			// dropped.
			if(myPreloadTask.isRunning()) return;
			if(myPreloadTask.getError() != null) return;
			if(myAtlas == null) AppLog.error("LighteningBox, myAtlas is null");
			// With the index starting at 1, the names run lightening_02, lightening_03 and so on
			// up to lightening_07, and then wrap back to lightening_02.
			TextureRegion reg = myAtlas.getRegion("lightening_"+StringUtils.padTwoDigits(myLightningFrameIndex+1));
			TexturedQuad quad = new TexturedQuad(reg);
			myLightningFrameIndex++;
			if(myLightningFrameIndex == N_SAMPLES) myLightningFrameIndex = 1;
			Lightening l = new Lightening(quad);
			
			if(myBoltToLightening.get(bolt.getUin()) != null) AppLog.error("LighteningBox.onBoltFlathStart(), myBoltToLightening map item is already reserved");
			// The sprite is keyed by the bolt's uin so that the flash-end handler can find it.
			myBoltToLightening.put(bolt.getUin(), l);
			addChild(l);
			
			// pan -1 centers the sprite on the left edge and +1 on the right edge; with a width of
			// 800 and pan 0, x = 400 minus half the quad width.
			float x = myWidth*(bolt.pan+1)/2 - quad.getWidth()/2;
			l.setX(x);
			
			invalidate();
		}
	};
	
	private EventListener onBoltFlashEnd = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if(myPreloadTask == null) return;
			Thunderbolt bolt = ((ThunderboltEvent)event).getBolt();
			Lightening l = myBoltToLightening.get(bolt.getUin());
			if(l == null) return;
			// The sprite is removed only while it is still attached; the map entry is dropped
			// either way.
			if(l.parent != null) removeChild(l); else AppLog.error("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + bolt.getUin());
			myBoltToLightening.remove(bolt.getUin());
		}
	};
	
	private EventListener onBoltFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if(myPreloadTask == null) return;
		}
	};
	
	private Task2.TaskFinishListener onPreloadFinish = new Task2.TaskFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			// The atlas is stored only on success, so isPreloaded stays false after a failed load.
			if(myPreloadTask.getError() == null){
				myAtlas = myPreloadTask.getAtlas();
			}
			else {
				AppLog.error("LighteningBox texture load error...\n" + myPreloadTask.getError());
			}
		}
	};
	private static final String TEXTURE_PATH = "stage/sky/lightening";
	/**
	 * When the frame index reaches this value it is reset to 1.
	 */
	private static final int N_SAMPLES = 7;
	private int myLightningFrameIndex = 1;
	/**
	 * Live sprites keyed by bolt uin; entries are added on flash start and removed on flash end.
	 */
	private HashMap<String, Lightening> myBoltToLightening = new HashMap<>();
	
	
	public LighteningBox(Sky sky) {
		super(sky);
	}
	
	/**
	 * Reads from the atlas, so it needs a finished load, which isPreloaded reports; the frame
	 * number is padded to two digits, so 3 gives lightening_03.
	 */
	public Lightening createLightening(int frame){
		TextureRegion reg = myAtlas.getRegion("lightening_"+StringUtils.padTwoDigits(frame));
		TexturedQuad quad = new TexturedQuad(reg);
		return new Lightening(quad);
	}
	
	@Override
	protected void doContentVisible(boolean value) {
		// The same four listeners are added when the content becomes visible and removed when it
		// is hidden.
		ThunderModel model = getSkyModel().stageModel.thunder;
		if(value){
			model.onStart.add(onBoltStart);
			model.onFlashStart.add(onBoltFlashStart);
			model.onFlashEnd.add(onBoltFlashEnd);
			model.onFinish.add(onBoltFinish);
		}
		else {
			model.onStart.remove(onBoltStart);
			model.onFlashStart.remove(onBoltFlashStart);
			model.onFlashEnd.remove(onBoltFlashEnd);
			model.onFinish.remove(onBoltFinish);
		}
	}
	
	@Override
	protected void doLayout() {
		for(String uin : myBoltToLightening.keySet()){
			Lightening l = myBoltToLightening.get(uin);

			// Fits the sprite to 105% of the box height: with a box 200 high and a body 100 high,
			// zoom is 2.1.
			float zoom = (myHeight + 0.05f*myHeight)/l.getBody().getHeight();
			
			// randomly shrink some bolts for variety
			if(Math.random() < 0.4f) zoom -= Math.random()/2;
			l.setScaleX(zoom);
			l.setScaleY(zoom);
			
			
			// Lifts the sprite by a tenth of the body's unscaled height, so its top sits above the
			// box.
			l.setY(-0.1f*l.getBody().getHeight());
			
		}
	}
	
	public AtlasLoadTask preload(){
		// Repeated calls return the first task instead of starting another load.
		if(myPreloadTask != null) return myPreloadTask;
		String textureUrl = getSkyModel().stageModel.clipDir + "/" + TEXTURE_PATH;
		myPreloadTask = new AtlasLoadTask(stage.engine, textureUrl);
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
		return myPreloadTask;
	}

	public boolean isPreloaded() {
		return myAtlas != null;
	}
}
