package yo.lib.yogl.stage.landscape;

import android.net.Uri;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscapeLoadTask;

/**
 * Picks the load task for a landscape id: a landscape written in code (its info names a class)
 * or a photo landscape read from a file or a server.
 */
public class LandscapeLoadTaskFactory {

	public static LandscapeLoadTask build(YoStage stage, String landscapeId) {
		LandscapeInfo info = LandscapeInfoCollection.geti().get(landscapeId);
		if (LandscapeInfo.isNative(landscapeId) || (info != null && info.getLandscapeClass() != null)) {
			return new LandscapeClassLoadTask(stage, landscapeId);
		}
		return new PhotoLandscapeLoadTask(stage, Uri.parse(landscapeId));
	}
}
