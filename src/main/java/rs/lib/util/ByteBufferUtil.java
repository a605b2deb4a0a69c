/*
 * Counts the bytes of direct buffers that createBuffer makes and releaseBuffer subtracts, under
 * the class lock, and fills ByteBuffers or IntBuffers from asset or file streams. A read stops
 * when the buffer is full or the stream ends, and the buffer is rewound so callers read from
 * position 0. IO errors are logged, not thrown.
 */
package rs.lib.util;

import android.content.res.AssetManager;

import app.runtime.AppLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Direct (native) buffers for pixel data, with a count of the bytes they hold, and raw pixel
 * files read into them.
 */
public class ByteBufferUtil {
	private static long ourUsedMemory = 0;

	/**
	 * A direct buffer in native byte order.
	 */
	public static synchronized ByteBuffer createBuffer(int size) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		// Only buffers made here are counted, so releaseBuffer must receive buffers from
		// createBuffer for the count to balance.
		ourUsedMemory += size;
		return buffer;
	}

	public static synchronized void releaseBuffer(ByteBuffer buffer) {
		ourUsedMemory -= buffer.capacity();
	}

	public static synchronized void releaseBuffer(IntBuffer buffer) {
		// An IntBuffer holds four bytes per element, so its capacity is multiplied by 4.
		ourUsedMemory -= buffer.capacity() * 4L;
	}

	/**
	 * Bytes held by the buffers made here and not yet released.
	 */
	public static synchronized long getUsedMemory() {
		return ourUsedMemory;
	}

	public static void loadFromAsset(AssetManager assets, ByteBuffer buffer, String path) {
		try (InputStream in = assets.open(path)) {
			read(in, buffer);
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}

	public static void loadFromAsset(AssetManager assets, IntBuffer buffer, String path) {
		try (InputStream in = assets.open(path)) {
			read(in, buffer);
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}

	public static void loadFromPath(ByteBuffer buffer, String path) {
		try (InputStream in = new FileInputStream(path)) {
			read(in, buffer);
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}

	public static void loadFromPath(IntBuffer buffer, String path) {
		try (InputStream in = new FileInputStream(path)) {
			read(in, buffer);
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}

	private static void read(InputStream in, ByteBuffer buffer) throws IOException {
		// Starts at position 0 whatever the buffer held before.
		buffer.rewind();
		byte[] chunk = new byte[8192];
		int n;
		// Each read is capped by the room left in the buffer, so a longer stream never overflows
		// it; a shorter stream leaves the rest of the buffer untouched.
		while (buffer.hasRemaining() && (n = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()))) != -1) {
			buffer.put(chunk, 0, n);
		}
		buffer.rewind();
	}

	private static void read(InputStream in, IntBuffer buffer) throws IOException {
		// Four bytes per int, read into a heap buffer in native order so that the ints take the
		// byte layout of the data.
		ByteBuffer bytes = ByteBuffer.allocate(buffer.capacity() * 4).order(ByteOrder.nativeOrder());
		read(in, bytes);
		buffer.rewind();
		// Copies the ints seen through the filled bytes, from position 0, into the target.
		buffer.put(bytes.asIntBuffer());
		buffer.rewind();
	}
}
