/*
 * Loads a texture atlas as a composite task in two stages: doInit adds a child task that loads the
 * image, and doFinish then parses the description into regions and an optional sprite tree.
 * Waiters registered through requestAtlas are queued in myCallbacks and each is called once in
 * doFinish, with the atlas or null; later requests are answered at once. The task owns the atlas
 * and disposes it with itself.
 */
package engine.core.gl.texture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.display.Rectangle;
import app.display.SceneRenderer;
import app.display.TextureLoadTask;
import app.runtime.App;
import app.runtime.LoaderError;
import app.task.composite.CompositeTask;
import app.task.composite.TaskEvent;
import app.valdero.util.FileUtils;
import app.runtime.ui.texture.TextureAtlas;
import engine.gl.sprite.tree.SpriteTree;

/**
 * Loads the texture atlas at an asset (or file) path: the image path.png and its description path.json,
 * which names the regions of the image and may describe a display tree over them:
 * <pre>
 * { "density": 2,
 *   "regions": { "name": [x, y, width, height], ... },
 *   "tree": { "name": "root", "children": [ { "name": "a", "region": "name", "x": 0, "y": 0 }, ... ] } }
 * </pre>
 * density (default 1) is the screen density the image was made for. The result is the atlas and,
 * with a tree, its symbol library. Start it on the GL thread.
 * mode, when set, is the texture filtering of the atlas image.
 */
public class AtlasTask extends CompositeTask {

	/**
	 * Gets the atlas once loaded, or null when loading failed or was cancelled.
	 */
	public interface ReadyCallback {
		void onReady(TextureAtlas atlas);
	}

	public int priority;
	public int quality = -1;
	/**
	 * -1 leaves the texture's filtering as it is; set it before the task initialises, since doInit
	 * reads it only once.
	 */
	public int mode = -1;

	protected final SceneRenderer myRenderer;
	protected final String myPath;
	protected final boolean myIsAssets;
	private TextureLoadTask myTextureTask;
	private TextureAtlas myAtlas;
	private ArrayList<ReadyCallback> myCallbacks;

	public AtlasTask(SceneRenderer renderer, String path) {
		this(renderer, path, true);
	}

	/**
	 * With isAssets false the path is a file path.
	 */
	public AtlasTask(SceneRenderer renderer, String path, boolean isAssets) {
		myRenderer = renderer;
		myPath = path;
		myIsAssets = isAssets;
		setName("AtlasTask, path=" + path);
	}

	@Override
	protected void doInit() {
		// The image path is the base path plus ".png"; e.g. "ui/icons" loads "ui/icons.png" here
		// and "ui/icons.json" in read.
		myTextureTask = new TextureLoadTask(myRenderer, myPath + ".png", myIsAssets);
		if (mode != -1) {
			myTextureTask.getTexture().filtering = mode;
		}
		add(myTextureTask);
	}

	@Override
	protected void doFinish(TaskEvent event) {
		// The base class finishes first; isSuccess then tells whether the image loaded.
		super.doFinish(event);
		if (isSuccess()) {
			try {
				myAtlas = read(new TextureAtlas(myTextureTask.getTexture()));
			} catch (IOException | JSONException e) {
				// A bad or missing description turns a loaded image into a failure: no atlas, and
				// the error is kept in the task's error field.
				myAtlas = null;
				myError = new LoaderError(e);
			}
		}
		if (myCallbacks != null) {
			// Detaching the list first means each waiter is called exactly once, and the list
			// being looped over stays unchanged even if a callback registers again.
			ArrayList<ReadyCallback> callbacks = myCallbacks;
			myCallbacks = null;
			for (ReadyCallback cb : callbacks) {
				// A failed or cancelled load reaches every waiter as null.
				cb.onReady(myAtlas);
			}
		}
	}

	private TextureAtlas read(TextureAtlas atlas) throws IOException, JSONException {
		// An asset path is opened through the app's AssetManager; otherwise the same path is read
		// as a plain file.
		InputStream in = myIsAssets ? App.getInstance().getAssets().open(myPath + ".json") : new FileInputStream(myPath + ".json");
		String text;
		try {
			byte[] bytes = FileUtils.readStreamToBytes(in);
			// The whole description is read into memory and decoded as UTF-8; the stream is closed
			// even when reading fails.
			text = new String(bytes, "UTF-8");
		} finally {
			in.close();
		}
		JSONObject json = new JSONObject(text);
		// Density is stored on the base texture that all regions share; a missing key gives 1.
		atlas.getBaseTexture().density = json.optInt("density", 1);
		// The regions object is required: getJSONObject throws when it is absent, and that fails
		// the task.
		JSONObject regions = json.getJSONObject("regions");
		Iterator<String> names = regions.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONArray r = regions.getJSONArray(name);
			// Values are read as floats in x, y, width, height order; e.g. [0, 32, 64, 16] gives a
			// rectangle at (0, 32) sized 64 by 16.
			atlas.addRegion(name, new Rectangle((float) r.getDouble(0), (float) r.getDouble(1), (float) r.getDouble(2), (float) r.getDouble(3)));
		}
		// The tree is built only after all regions exist, since its nodes look regions up by name.
		if (json.has("tree")) {
			atlas.setSymbols(new SpriteTree(atlas, json.getJSONObject("tree")));
		}
		return atlas;
	}

	public TextureAtlas getAtlas() {
		return myAtlas;
	}

	/**
	 * The symbols described with the atlas; null before it is loaded or when it has none.
	 */
	public SpriteTree getLibrary() {
		return myAtlas == null ? null : myAtlas.getSymbols();
	}

	/**
	 * Calls back with the atlas, at once when loading is over, otherwise when it ends; starts the
	 * loading if nobody has.
	 */
	public void requestAtlas(ReadyCallback callback) {
		// Finished covers failure and cancellation too, so the callback may get null here.
		if (isFinished()) {
			callback.onReady(myAtlas);
			return;
		}
		if (myCallbacks == null) {
			myCallbacks = new ArrayList<ReadyCallback>();
		}
		myCallbacks.add(callback);
		// A request on an idle task starts it; on a task that is already running it only queues
		// the callback.
		if (!isStarted()) {
			start();
		}
	}

	@Override
	protected void doDispose() {
		// After disposal getAtlas and getLibrary both return null.
		if (myAtlas != null) {
			myAtlas.dispose();
			myAtlas = null;
		}
		super.doDispose();
	}

}
