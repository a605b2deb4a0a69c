/*
 * Forwards the Translator calls to the host. Loaded means ready with no launch error. Waiting goes
 * through runWhenReady, which also runs after a failed start.
 */
package yo.host;

import app.runtime.Translator;

/**
 * What the activities wait on: loaded once the host model is ready.
 */
public class HostReadyTranslator extends Translator {
	final AppHost host;

	HostReadyTranslator(AppHost host) {
		this.host = host;
	}

	@Override
	public boolean isLoaded() {
		return host.isHostModelLoaded();
	}

	@Override
	public void runWhenLoaded(Runnable runnable) {
		host.runWhenReady(runnable);
	}
}
