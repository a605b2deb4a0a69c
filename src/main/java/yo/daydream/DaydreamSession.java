package yo.daydream;

import android.content.Context;
import android.support.annotation.WorkerThread;

import app.PermissionCallback;
import app.MainAppController;

/**
 * Controller for the dream's scene, keyed "daydream" and linked to the dream service.
 */
public class DaydreamSession extends MainAppController {
	private Context service;

	/** The context is the dream service, or the activity that runs the dream for a test. */
	public DaydreamSession (Context service) {
		super(service, "daydream");
		this.service = service;
	}

	@Override
	public void onPresentation(PermissionCallback activity) {
		// The scene is kept active both when it is shown and when its host changes.
		activity.onResult(true);
	}

	@Override
	public void onHostChanged(PermissionCallback activity) {
		activity.onResult(true);
	}

	@Override
	protected void onCreateViews() {
		float volume = DreamPrefs.getVolume();
		// Takes the volume stored in DreamPrefs (0..1) when the views are created.
		getSoundManager().setVolume(volume);
	}

	/** Ends the dream; set by the service. */
	Runnable finishCallback;

	/**
	 * The scene cannot go on (the status names why): the dream ends.
	 */
	@Override
	public void onStatusChanged(int status) {
		if (finishCallback != null) finishCallback.run();
	}

	@WorkerThread
	@Override
	protected void onDisposeContent() {

	}
}
