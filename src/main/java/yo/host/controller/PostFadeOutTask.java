/*
 * Second deferred hop of the post-finish check; it posts FadeOutIfEmptyTask on the same deferrer.
 */
package yo.host.controller;

class PostFadeOutTask implements Runnable {
	final PostWatcherTask postWatcher;
	
	PostFadeOutTask(PostWatcherTask postWatcher) {
		this.postWatcher = postWatcher;
	}
	
	@Override
	public void run() {
		this.postWatcher.deferrer.post(new FadeOutIfEmptyTask(this));
	}

};
