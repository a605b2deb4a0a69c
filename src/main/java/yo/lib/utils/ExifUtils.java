/*
 * Reads the EXIF orientation from a photo stream and turns it into degrees of rotation.
 */
package yo.lib.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import app.runtime.AppLog;

public class ExifUtils {
	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) that shows the photo upright, from its EXIF
	 * orientation; 0 when the photo has none or can not be read. Reads the stream, so callers
	 * rewind it before decoding.
	 */
	public static int getRotation(InputStream in) {
		int orientation;
		try {
			// A photo without the tag counts as normal, which gives 0.
			orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			AppLog.logException(e);
			return 0;
		}
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			// Every other value, the mirrored orientations included, gives 0, so a flip is not
			// undone.
			default: return 0;
		}
	}
}
