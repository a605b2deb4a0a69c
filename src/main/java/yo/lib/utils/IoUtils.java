/*
 * Closes a stream or other closeable, logging any close error instead of throwing it.
 */
package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

import app.runtime.AppLog;

public class IoUtils {
	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}
}
