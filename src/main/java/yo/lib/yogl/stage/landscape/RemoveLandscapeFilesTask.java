/*
 * Resolves the server landscape folder from the url's short id and deletes it recursively,
 * children first. It then sets the result to whether the folder no longer exists.
 */
package yo.lib.yogl.stage.landscape;

import app.runtime.AppLog;
import app.task.composite.ResultTask;

import java.io.File;

import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

/**
 * Deletes the downloaded files of a remote landscape, so that they are loaded again.
 * The result is true when the landscape folder is gone.
 */
public class RemoveLandscapeFilesTask extends ResultTask<Boolean> {
	private final String myUrl;

	public RemoveLandscapeFilesTask(String url) {
		myUrl = url;
		setName("RemoveLandscapeFilesTask, url=" + url);
	}

	@Override
	protected void doRun() {
		File dir = LandscapeServer.resolveFile("landscape/" + PhotoLandscape.parseShortId(myUrl));
		deleteTree(dir);
		boolean ok = !dir.exists();
		AppLog.debug("RemoveLandscapeFilesTask, dir=" + dir + ", ok=" + ok);
		setResult(ok);
	}

	private static void deleteTree(File file) {
		// listFiles gives null for a plain file, a missing path or a read error, which ends the
		// recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteTree(child);
		}
		// Failures are ignored here; the exists check afterwards reports them.
		file.delete();
	}
}
