package yo.daydream;

import android.support.annotation.WorkerThread;

import landscape.core.LandscapeActivity;
import app.MainAppController;

/**
 * Controller for the dream's scene, keyed "daydream" and linked to the dream service.
 */
public class DaydreamSession extends MainAppController {
	private YoDreamService service;

	public DaydreamSession (YoDreamService service) {
		super(service, "daydream");
		this.service = service;
	}

	@Override
	public void onPresentation(LandscapeActivity activity) {
		// The scene is kept active both when it is shown and when its host changes.
		activity.setActive(true);
	}

	@Override
	public void onHostChanged(LandscapeActivity activity) {
		activity.setActive(true);
	}

	@Override
	protected void onCreateViews() {
		float volume = DreamPrefs.getVolume();
		// Takes the volume stored in DreamPrefs (0..1) when the views are created.
		getSoundManager().setVolume(volume);
	}

	@Override
	public void onStatusChanged(int status) {

	}

	@WorkerThread
	@Override
	protected void onDisposeContent() {

	}
}
