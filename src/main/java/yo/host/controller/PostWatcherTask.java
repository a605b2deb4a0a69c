/*
 * First deferred step after the watcher group finishes; it carries the controller and deferrer so
 * the next hops reuse that deferrer.
 */
package yo.host.controller;

import app.thread.Deferrer;

class PostWatcherTask implements Runnable {
	final WaitScreenController controller;
	final Deferrer deferrer;
	
	PostWatcherTask(WaitScreenController controller, Deferrer deferrer) {
		this.controller = controller;
		this.deferrer = deferrer;
	}
	
	@Override
	public void run() {
		this.deferrer.post(new PostFadeOutTask(this));
	}

};
