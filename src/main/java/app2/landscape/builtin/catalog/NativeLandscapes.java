/*
 * Lists the landscapes the app ships with and turns each entry into a LandscapeInfo. The
 * landscapes array pairs an id with its asset folder and drawing class. IDS is a separate list of
 * selectable ids that leaves out the classic sky entry. createLandscapeInfo reads an entry's JSON
 * description from its asset folder, when it has one, and returns null on any read or parse
 * failure, so callers get either a complete info or none.
 */
package app2.landscape.builtin.catalog;

import app.json.JsonUtil;
import app.runtime.AppLog;

import java.util.Arrays;

import app.landscape.parts.TownLandscape;
import app.town.AmericanaLandscape;
import landscape.ambient.HomeLandscape;
import scenery.landscape.ValleyLandscape;
import yo.lib.yogl.stage.landscape.ClassicSkyLandscape;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

/**
 * The landscapes built into the app: each is drawn by a class of its own, with its description
 * (landscape.json) and season art in the assets, under landscape/&lt;dir&gt;.
 */
public class NativeLandscapes {
	public static final String MANIFEST_FILE_NAME = "landscape.json";

	public static class NativeLandscape {
		public final String id;
		/**
		 * Folder under the landscapes' assets folder, null when the landscape has no files.
		 */
		public final String dir;
		public final Class<? extends Landscape> landscapeClass;

		public NativeLandscape(String id, String dir, Class<? extends Landscape> landscapeClass) {
			this.id = id;
			this.dir = dir;
			this.landscapeClass = landscapeClass;
		}
	}

	/**
	 * Every entry with a dir needs a landscape.json in that folder; the last entry has no folder,
	 * so it gets an empty manifest and no local path.
	 */
	public static final NativeLandscape[] landscapes = {
			new NativeLandscape("com.yowindow.village", "village", HomeLandscape.class),
			new NativeLandscape("com.yowindow.valley", "valley", ValleyLandscape.class),
			new NativeLandscape("com.yowindow.town", "town", TownLandscape.class),
			new NativeLandscape("com.yowindow.americana", "americana", AmericanaLandscape.class),
			new NativeLandscape(ClassicSkyLandscape.ID, null, ClassicSkyLandscape.class)
	};

	/**
	 * The built-in landscapes the user can pick, in the order they are offered.
	 */
	public static final String[] IDS = {"com.yowindow.village", "com.yowindow.valley", "com.yowindow.town", "com.yowindow.americana"};

	/**
	 * Checks only the selectable ids, so the classic sky id gives false even though it is in
	 * landscapes.
	 */
	public static boolean contains(String id) {
		return Arrays.asList(IDS).contains(id);
	}

	/**
	 * @param assetsDir the landscapes' assets folder
	 * @return null when the landscape's description can't be read
	 */
	public static LandscapeInfo createLandscapeInfo(String assetsDir, NativeLandscape landscape) {
		LandscapeInfo info = new LandscapeInfo(landscape.id);
		info.setLandscapeClass(landscape.landscapeClass);
		// Starts empty; a landscape without a folder keeps this blank manifest.
		LandscapeManifest manifest = new LandscapeManifest();
		if (landscape.dir != null) {
			// Example: assetsDir "landscape" and dir "valley" give "landscape/valley", and the
			// description is read from "landscape/valley/landscape.json".
			String dir = assetsDir + "/" + landscape.dir;
			try {
				manifest.readJson(JsonUtil.readAsset(dir + "/" + MANIFEST_FILE_NAME));
			} catch (Exception e) {
				// Any failure, a missing asset or bad JSON alike, is logged and yields null rather
				// than an info with a half-read manifest.
				AppLog.error("NativeLandscapes.createLandscapeInfo(), manifest not read, id=" + landscape.id + ", error=" + e);
				return null;
			}
			// Set only after the manifest was read, and only for landscapes that have files.
			info.setLocalPath(dir);
		}
		info.setManifest(manifest);
		return info;
	}
}
