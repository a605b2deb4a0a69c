/*
 * Makes sure that a season's .json and .png files exist on disk before the path goes to the
 * ordinary sprite tree load. doStart checks for both files. If either is missing, a background
 * thread fills them from the cache folder or over HTTP, then posts back to the task's own thread.
 * There the task either ends with a LoaderError or goes on with the load. setCacheFile has to be
 * called before start to have any effect.
 */
package app.runtime.graphics.spritetree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.display.SceneRenderer;
import app.runtime.LoaderError;

/**
 * Loads a season sprite tree kept in the landscape's file folder. Its two files (folder/SEASON.json
 * and folder/SEASON.png) are taken from the cache folder when there, otherwise downloaded from
 * url/SEASON.json and url/SEASON.png first, off the calling thread; the tree is then loaded on the
 * calling thread.
 */
public class DownloadTask extends SeasonLoadTask {

	/**
	 * Both files must be present for the tree to load straight from disk; if either one is
	 * missing, the task fetches both.
	 */
	private static final String[] EXTENSIONS = {".json", ".png"};

	private final String mySeasonId;
	private final int myVersionIndex;
	private final File myFile;
	private final String myUrl;
	/**
	 * Optional; without setCacheFile, every missing file is downloaded.
	 */
	private File myCacheFile;

	public DownloadTask(String seasonId, int versionIndex, SceneRenderer renderer, File file, String url) {
		super(renderer, new File(file, seasonId).getPath(), false);
		mySeasonId = seasonId;
		myVersionIndex = versionIndex;
		myFile = new File(file, seasonId);
		myUrl = url + "/" + seasonId;
		setName("DownloadTask, seasonId=" + seasonId + ", version=" + versionIndex);
	}

	public void setCacheFile(File file) {
		myCacheFile = new File(file, mySeasonId);
	}

	@Override
	protected void doStart() {
		if (exists(myFile)) {
			super.doStart();
			return;
		}
		new Thread("DownloadTask " + mySeasonId) {
			@Override
			public void run() {
				final IOException error = fetch();
				myThreadController.post(new Runnable() {
					@Override
					public void run() {
						// The posted result may arrive after the task was cancelled or ended
						// elsewhere; it is then dropped so the task is not ended or loaded a
						// second time.
						if (isCancelled() || isFinished()) {
							return;
						}
						if (error != null) {
							errorFinish(new LoaderError(error));
							return;
						}
						DownloadTask.super.doStart();
					}
				});
			}
		}.start();
	}

	private static boolean exists(File base) {
		for (String ext : EXTENSIONS) {
			if (!new File(base.getPath() + ext).isFile()) {
				return false;
			}
		}
		return true;
	}

	private IOException fetch() {
		try {
			myFile.getParentFile().mkdirs();
			for (String ext : EXTENSIONS) {
				File target = new File(myFile.getPath() + ext);
				// The cache is chosen per extension, so a cached .json with no cached .png copies
				// the one and downloads the other.
				File cached = myCacheFile == null ? null : new File(myCacheFile.getPath() + ext);
				if (cached != null && cached.isFile()) {
					copy(new java.io.FileInputStream(cached), target);
				} else {
					HttpURLConnection c = (HttpURLConnection) new URL(myUrl + ext).openConnection();
					// Any status other than 200 fails the whole fetch; files already written for
					// earlier extensions stay in place.
					if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + c.getResponseCode() + ", url=" + myUrl + ext);
					}
					copy(c.getInputStream(), target);
				}
			}
			return null;
		} catch (IOException e) {
			return e;
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		// Writing to a .part file and renaming only after the stream has been read to its end
		// means a half-written file never sits under the final name, where exists() would accept
		// it.
		File tmp = new File(target.getPath() + ".part");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("rename failed, " + target);
		}
	}

}
