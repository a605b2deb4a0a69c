/*
 * Loads and releases the shared textures and atlases a stage needs. requestLoadTask lazily builds
 * one composite task holding the sky atlas, two atlas loads and five texture loads, and keeps each
 * child in a public field for later lookup. Repeat calls return the same task. dispose releases
 * textures and tasks only if requestLoadTask has been called, and then it relies on every field
 * being set.
 */
package yo.lib.yogl.stage;

import app.display.SceneRenderer;
import app.display.TextureLoadTask;
import app.display.TexturedSprite;
import app.task.composite.CompositeTask;
import engine.core.gl.texture.AtlasLoadTask;
import engine.core.gl.texture.AtlasTask;
import app.core.ui.atlas.SkyAtlasTask;
import app.runtime.ui.texture.TextureAtlas;

public class YoStageTextureController {
	private SceneRenderer myRenderer;
	public CompositeTask myLoadTask;
	public SkyAtlasTask skyAtlasTask;
	public TexturedSprite overcastTextureTask;
	public TexturedSprite starTextureTask;
	public TexturedSprite waveTextureTask;
	public TexturedSprite rainTextureTask;
	public TexturedSprite snowTextureTask;
	public AtlasTask landscapeShareTask;
	public AtlasTask aircraftsTask;
	
	public YoStageTextureController(SceneRenderer renderer) {
		myRenderer = renderer;
	}
	public void dispose() {
		if (myLoadTask != null) {
			// The sky atlas may still be unloaded, so it is disposed only when present. For each
			// texture task, the texture is released before the task itself.
			TextureAtlas a = skyAtlasTask.getAtlas();
			if (a != null) a.dispose();
			skyAtlasTask.dispose();
			skyAtlasTask = null;
			overcastTextureTask.getTexture().dispose();
			overcastTextureTask.dispose();
			overcastTextureTask = null;
			starTextureTask.getTexture().dispose();
			starTextureTask.dispose();
			starTextureTask = null;
			waveTextureTask.getTexture().dispose();
			waveTextureTask.dispose();
			waveTextureTask = null;
			rainTextureTask.getTexture().dispose();
			rainTextureTask.dispose();
			rainTextureTask = null;
			snowTextureTask.getTexture().dispose();
			snowTextureTask.dispose();
			snowTextureTask = null;
			landscapeShareTask.dispose();
			landscapeShareTask = null;
			aircraftsTask.dispose();
			aircraftsTask = null;

			// The composite is disposed last and nulled, so a later requestLoadTask builds a fresh
			// set.
			myLoadTask.dispose();
			myLoadTask = null;
		}		
	}
	
	public CompositeTask requestLoadTask() {
		if (myLoadTask == null) {
			CompositeTask task = new CompositeTask();
			task.setName("YoStageTextureController");
			SkyAtlasTask a = new SkyAtlasTask(myRenderer, "sky");
			// The sky atlas gets priority 2 within the composite; YoStage.init refuses to run
			// until it is loaded.
			a.priority = 2;
			task.add(a);
			skyAtlasTask = a;
			
			landscapeShareTask = new AtlasLoadTask(myRenderer, "landscape_share");
			task.add(landscapeShareTask);
			
			aircraftsTask = new AtlasLoadTask(myRenderer, "clip/stage/sky/aircrafts");
			task.add(aircraftsTask);
			
			TextureLoadTask t = null;
			t = new TextureLoadTask(myRenderer, "oc1.png");
			task.add(t);
			overcastTextureTask = t;

			t = new TextureLoadTask(myRenderer, "star.png");
			task.add(t);
			starTextureTask = t;

			t = new TextureLoadTask(myRenderer, "wave.png");
			task.add(t);
			waveTextureTask = t;

			t = new TextureLoadTask(myRenderer, "rain.png");
			task.add(t);
			rainTextureTask = t;

			t = new TextureLoadTask(myRenderer, "snow.png");
			task.add(t);
			snowTextureTask = t;
			
			myLoadTask = task;

		}
		return myLoadTask;
	}
}
