/*
 * Loads a sprite tree on demand and builds the part's content from it, adding that content while
 * the part is attached and wants it and removing it otherwise. updateContent() is the single entry
 * point: it either removes the content, starts one asynchronous load, or builds the content
 * through doCreateContent(). The load listener stores the finished tree and calls updateContent()
 * again. The tree outlives detaching, so reattaching rebuilds the content without another load,
 * while dispose cancels any load and frees the tree.
 */
package yo.lib.yogl.stage.landscape.parts;

import app.display.DisplayContainer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.visual.sprite.SpriteTreeLoadTask;
import engine.gl.sprite.tree.SpriteTree;

import yo.lib.yogl.stage.landscape.LandscapePart;

/**
 * A part whose content is built from a sprite tree of its own, loaded when the content is first
 * needed. The content is there while the part is attached and doNeedContent() says so;
 * updateContent() adds or removes it when that changes.
 */
public abstract class SpriteTreePart extends LandscapePart {
	public float scale = 1;

	private final String myTreePath;
	private SpriteTreeLoadTask myLoadTask;
	private SpriteTree mySpriteTree;
	private DisplayContainer myContent;

	private EventListener onLoadFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// The task is cleared before any early return so a failed load leaves no task behind,
			// and the next updateContent() starts a fresh one.
			SpriteTreeLoadTask task = myLoadTask;
			myLoadTask = null;
			// A part disposed while loading drops the result instead of building content.
			if (myIsDisposed || task == null || !task.isSuccess()) return;
			mySpriteTree = task.getSpriteTree();
			updateContent();
		}
	};

	/**
	 * @param dir folder of the sprite tree
	 * @param name path of the part
	 * @param moduleName the sprite tree inside the folder, or null for the folder's own
	 */
	public SpriteTreePart(String dir, String name, String moduleName) {
		super(name);
		// For example, dir "a/b" with module "tree" gives "a/b/tree"; a null module loads "a/b"
		// itself.
		myTreePath = moduleName == null ? dir : dir + "/" + moduleName;
	}

	@Override
	protected void doAttach() {
		updateContent();
	}

	@Override
	protected void doDetach() {
		removeContent();
	}

	@Override
	protected void doDispose() {
		if (myLoadTask != null) {
			// The listener is taken off before cancelling so this task can no longer reach
			// onLoadFinish.
			myLoadTask.onFinishSignal.remove(onLoadFinish);
			myLoadTask.cancel();
			myLoadTask = null;
		}
		if (mySpriteTree != null) {
			mySpriteTree.dispose();
			mySpriteTree = null;
		}
	}

	protected void updateContent() {
		boolean need = myIsAttached && doNeedContent();
		if (!need) {
			removeContent();
			return;
		}
		// Content already present is left as is, so repeated calls do not build it twice.
		if (myContent != null) return;
		if (mySpriteTree == null) {
			// Only one load runs at a time; while it is pending, further calls just wait for
			// onLoadFinish.
			if (myLoadTask == null) {
				myLoadTask = new SpriteTreeLoadTask(getLandscape().getYoStage().getRenderer(), myTreePath);
				myLoadTask.onFinishSignal.add(onLoadFinish);
				myLoadTask.start();
			}
			return;
		}
		DisplayContainer content = doCreateContent(mySpriteTree);
		// If the subclass builds nothing, no content is recorded and a later updateContent() tries
		// again.
		if (content == null) return;
		myContent = content;
		((DisplayContainer) getDob()).addChild(content);
		doAfterAddContent();
	}

	private void removeContent() {
		if (myContent == null) return;
		// The hook runs while the content is still in place, before it is detached and disposed.
		doBeforeRemoveContent();
		if (myContent.parent != null) myContent.parent.removeChild(myContent);
		myContent.dispose();
		myContent = null;
	}

	/**
	 * Subclasses override this to show content only under some conditions and call updateContent()
	 * when the answer changes.
	 */
	protected boolean doNeedContent() {
		return true;
	}

	protected abstract DisplayContainer doCreateContent(SpriteTree spriteTree);

	protected void doAfterAddContent() {
	}

	protected void doBeforeRemoveContent() {
	}
}
