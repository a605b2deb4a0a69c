/*
 * File helpers: copying a list of relative paths between directories through FileChannels, and
 * checks that classify strings, MIME types and URIs as URLs or PNG/JPEG images.
 */
package rs.lib.util;

import android.net.Uri;

import app.runtime.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

	public static boolean isUrl(String url) {
		return url !=  null && url.indexOf("://") != -1;
	}
	
	/**
	 * Copies given files from `fromDir` to `toDir` keeping same relative paths.
	 * @return true if all files exist in source folder and were copied successfully.
	 * false is returned otherwise.
	 */
	public static boolean copyFiles(File fromDir, File toDir, String [] paths) {
		boolean res = true;
		
		for(String path : paths) {
			File fromFile = new File(fromDir.getAbsolutePath(), path);
			File toFile = new File(toDir.getAbsolutePath(), path);
			
			// A missing source ends the loop, so later paths are not copied at all.
			if(!fromFile.exists()) {
				res = false;
				break;
			}
			
			try {
				boolean success = false;
				
				File par = toFile.getParentFile();
				// If the destination folder cannot be created, the result becomes false and this
				// path is skipped, but the loop goes on.
				if(!par.exists()) {
					success = par.mkdirs();
					if(!(res && success))
						res = false;
					if(!success) continue;
				}
				
				if(copyFile(fromFile, toFile) == null)
					res = false;
				
			} catch (Exception e) {
				// The exception is sent to the crash-reporting library and the copy counts as
				// failed; remaining paths are still tried.
				com.crashlytics.android.Crashlytics.logException(e);
				res = false;
			}
		}
		
		return res;
	}
	
	public static File copyFile(File from, File to) throws IOException {
		File newFile = new File(to.getPath());
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try
		{
			inChannel = new FileInputStream(from).getChannel();
			outChannel = new FileOutputStream(newFile).getChannel();
		}
		catch(FileNotFoundException e)
		{
			AppLog.logException(e);
			// A source that cannot be opened or a destination that cannot be created yields null
			// rather than an exception; other IOExceptions propagate.
			return null;
		}
		try
		{
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally
		{
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}

		return newFile;
	}

	public static boolean isImageMime(String mime) {
		boolean b = mime != null && (mime.startsWith("image") &&
		(mime.contains("jpeg") || mime.contains("png"))
		|| mime.equals("image/*"));
		
		return b;
	}
	
	public static boolean isImageUri(Uri uri) {
		if (uri == null) return false;
		String ending = uri.getLastPathSegment();
		if (ending == null) return false;
		ending = ending.toLowerCase();
		return ending.endsWith(".png") || ending.endsWith(".jpg");
	}



	public static boolean isImageName(String name) {
		return name.endsWith(".png") || name.endsWith(".jpg");
	}
	
}
