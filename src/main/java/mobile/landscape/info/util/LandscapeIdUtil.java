/*
 * Tells photo landscape ids apart by asking LandscapeInfo whether an id is local or remote.
 */
package mobile.landscape.info.util;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * Kinds of landscape ids.
 */
public class LandscapeIdUtil {

	/**
	 * Photo landscapes are the ones read from a file or a server; built-in ones are drawn in code.
	 */
	public static boolean isPhotoLandscape(String id) {
		return LandscapeInfo.isLocal(id) || LandscapeInfo.isRemote(id);
	}
}
