/*
 * Runnable posted by ParallaxListener that updates the stage's parallax rotation on the location's
 * thread.
 */
package yo.host.controller;

class UpdateParallaxTask implements Runnable {
	final ParallaxListener listener;

	UpdateParallaxTask(ParallaxListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.controller.updateParallax();
	}
}
