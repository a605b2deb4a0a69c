/*
 * Last deferred step of the post-finish check: fades the wait screen out unless the screen was
 * disposed or the watcher group gained tasks in the meantime.
 */
package yo.host.controller;

class FadeOutIfEmptyTask implements Runnable {
	final PostFadeOutTask postFadeOut;
	
	FadeOutIfEmptyTask(PostFadeOutTask postFadeOut) {
		this.postFadeOut = postFadeOut;
	}
	
	@Override
	public void run() {
		if (this.postFadeOut.postWatcher.controller.screen.isDisposed()) return;
		if (this.postFadeOut.postWatcher.controller.watcherTask.getChildren().size() != 0) return;
		this.postFadeOut.postWatcher.controller.screen.fadeOut(this.postFadeOut.postWatcher.controller.finishCallback);
	}

};
