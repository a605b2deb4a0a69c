/*
 * Checks whether a remote landscape has a newer version on the server than its local manifest, and
 * if so marks it for reload. doInit rejects ids that are not remote, then loadManifest queues a
 * JSON download of the server manifest as a child task. When that download succeeds,
 * onManifestJsonReady compares the server "version" field with the local manifest version.
 */
package yo.lib.yogl.stage.landscape;

import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import app.json.JsonDownloadTask;
import app.json.JsonUtil;
import app.task.composite.CompositeTask;
import app.task.composite.TaskEvent;
import app.task.composite.Task2;

import org.json.JSONObject;

import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

public class CheckLandscapeServerVersionTask extends CompositeTask {
/**
 * landscape id 
 */
@NonNull
	private String landscapeId;

	public CheckLandscapeServerVersionTask(@NonNull String landscapeId) {
		super();
		this.landscapeId = landscapeId;
	}

	private void loadManifest() {
		String remoteId = PhotoLandscape.parseShortId(landscapeId);
		String url = LandscapeServer.resolvePhotoFileUrl(remoteId, "landscape.ywlj");
		final JsonDownloadTask jsonTask = new JsonDownloadTask(url);
		jsonTask.onFinishCallback = new Task2.TaskFinishListener() {
			
			@Override
			public void onFinish(TaskEvent e) {
				if (!jsonTask.isSuccess()) {
					return;
				}
				onManifestJsonReady(jsonTask.getJson());
			}
		};
		// The download runs as a child of this composite task. A failed download is dropped
		// without any report, so the landscape is simply not flagged.
		add(jsonTask, false, "successive");
	}

	private void onManifestJsonReady(JSONObject json) {
		// A server manifest without a "version" key counts as version 1, so any local version of 1
		// or more is left alone.
		int serverVersion = JsonUtil.getIntOrDefault(json, "version", 1);

		LandscapeInfo info = LandscapeInfoCollection.geti().get(landscapeId);
		LandscapeManifest manifest = info.getManifest();
		if (manifest == null && info.getManifest() == null) {
			Crashlytics.setString("landscapeId", landscapeId);
			Crashlytics.logException(new IllegalStateException("CheckLandscapeServerVersionTask, info.getManifest() is null"));
			return;
		}
		int localVersion = manifest.getVersion();
		// Example: local version 2 and server version 3 set reload pending and apply it. An equal
		// or higher local version leaves the info untouched.
		if (localVersion < serverVersion) {
			info.setReloadPending(true);
			info.apply();
		}
	}

	@Override
	protected void doInit() {
		super.doInit();
		// This throws instead of finishing with an error, so callers must pass only remote
		// landscape ids.
		if (!LandscapeInfo.isRemote(landscapeId)) {
			Crashlytics.setString("landscapeId", landscapeId);
			throw new IllegalStateException("Only remote landscapes expected");
		}
		loadManifest();
	}

	@NonNull
	public String getLandscapeId() {
		return landscapeId;
	}
}
