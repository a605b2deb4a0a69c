/*
 * Stream and file helpers that copy or buffer streams, create temp files in a camera folder under
 * the cache, write a marker file, delete directory trees and save a stream to a named file. The
 * file helpers report failures through logging and return null or false instead of throwing. The
 * two pure stream helpers let IOException propagate. No method here closes an input stream it is
 * given, so the caller owns them.
 */
package app.valdero.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;
import yo.lib.utils.IoUtils;

public final class FileUtils {

	/**
	 * Copies in 4096-byte chunks until read returns -1. Neither stream is flushed or closed here.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, read);
		}
	}

	public static File createCameraTempFile(Context context, String prefix, String suffix) {
		File externalFilesDir = new File(context.getCacheDir(), "camera");
		// The result of mkdirs is ignored. If the folder still does not exist, createTempFile
		// throws, the exception is logged and null is returned.
		if (!externalFilesDir.exists()) {
			externalFilesDir.mkdirs();
		}
		File imageFile = null;
		try {
			imageFile = File.createTempFile(prefix, suffix, externalFilesDir);
		} catch (IOException e) {
			AppLog.logException(e);
		}
		return imageFile;
	}

	public static File createMarkerFile(String name, String directoryPath) {
		File file = new File(directoryPath);

		if (!file.exists()) {
			file.mkdirs();
		}

		File markerFile = new File(file, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(markerFile);
			// Writes the one byte for the character 1. The file is returned only when the write
			// and flush succeed; otherwise an analytics assert is logged and null is returned.
			fos.write("1".getBytes());
			fos.flush();
			return markerFile;
		} catch (IOException e) {
			AppLog.logAnalyticsAssert("createMarkerFile() IOException", GeneralUtils.stackTraceToString(e));
		} finally {
			IoUtils.closeSilently(fos);
		}
		return null;
	}

	/**
	 * Delete a file/directory and all its content
	 *
	 * @param file Root file to delete
	 * @return Result of deletion
	 */
	public static boolean deleteRecursively(File file) {
		// Children are removed before the directory itself because File.delete does not remove a
		// non-empty directory. Results of the inner deletes are ignored, so the return value
		// reflects only the final delete of the root.
		if(file.exists()) {
			File[] files = file.listFiles();
			if(files != null) {
				for(int i = 0; i < files.length; i++) {
					if(files[i].isDirectory()) {
						deleteRecursively(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return file.delete();
	}

	/**
	 * Given an InputStream, return a byte[] containing its content.
	 *
	 * @param stream the stream to read.
	 * @return A byte[] containing the stream's content.
	 */
	public static byte[] readStreamToBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while (-1 != (n = stream.read(buf))) {
			bos.write(buf, 0, n);
		}
		byte[] bytes = bos.toByteArray();
		return bytes;
	}

	public static boolean saveToFile(InputStream inputStream, File directory, String name) {
		EraserLog.logInfo("FileUtils", "saveToFile: %s", name);
		File file = new File(directory, name);
		if (file.exists()) {
			file.delete();
		}
		EraserLog.logInfo("FileUtils", "saveToFile: path %s", file.getAbsolutePath());
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);

			int read;
			byte[] bytes = new byte[1024];

			while ((read = inputStream.read(bytes, 0, 1024)) != -1) {
				output.write(bytes, 0, read);
			}
			output.flush();
			EraserLog.logInfo("FileUtils", "saveToFile: finished");
			return true;

		} catch (IOException e) {
			EraserLog.logWarning("FileUtils", "saveToFile: error " + e);
		} finally {
			// Close errors are swallowed. Because the try block has already returned true, a
			// failed close does not change the result.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}
		return false;
	}
}
