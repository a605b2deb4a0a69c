/*
 * Static helpers for string search, null-safe equality, lenient number parsing, geographic
 * distance, debug-only and thread assertions, and turning stack traces and streams into strings.
 */
package rs.lib.util;

import android.support.annotation.NonNull;

import app.runtime.App;
import app.runtime.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class GeneralUtils {

	public static boolean containsString(@NonNull String [] haystack, @NonNull String needle) {
		if(haystack.length == 0) return false;
		// Elements must be non-null, as equals is called on each.
		for( String s : haystack )
			if(s.equals(needle))
				return true;
		return false;
	};
	
	
	public static String currentStackTrace() {
		// The new exception captures the current call stack, whose top frame is this method.
		Exception e = new Exception();
		return stackTraceToString(e);
	}
	
	
	public static String now() {
		long t = System.currentTimeMillis();
		// Epoch milliseconds as lowercase hex.
		return Long.toHexString(t);
	}
	
	
	public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
		double R = 6371; // Radius of the earth in km
		double dLat = Math.toRadians(lat2-lat1);
		double dLon = Math.toRadians(lon2-lon1); 
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
		        Math.sin(dLon/2) * Math.sin(dLon/2)
		        ; 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		// Result in km; points one degree of latitude apart give about 111.19 km, returned as
		// about 111195 m.
		double d = R * c; // Distance in km
		d *= 1000; // Distance in meters
		return d;
	}
	
	
	public static int compareFloats(float a, float b) {
		int res;
		// NaN compares as neither smaller nor larger, so any NaN argument yields 0.
		if(a < b) res = -1;
		else if(a > b) res = 1;
		else res = 0;
		
		return res;
	}
	
	
	public static boolean equalsNullSafe(Object a, Object b) {
		boolean result = false;
		if(a == null)
		{
			// When a is null, the result is true only if b is null too.
			result = a == b;
		}else {
			if(b == null)
				result = false;
			else
				result = a.equals(b);
		}
		return result;
	}
	
	
	public static int parseIntSafe(String s) {
		int res = 0;
		// Null, empty and unparsable text all give 0, which cannot be told apart from a real "0".
		if(s != null && !"".equals(s))
		try {
			res = Integer.parseInt(s);
		}catch (NumberFormatException e){
			// do nothing
		}
		return res;
	}
	
	
	public static int previousPowerOfTwo(int value) {
		int res;
		if(value <= 0) res = 1;
		else res = (int)Math.pow(2, Math.floor(Math.log(value) / Math.log(2)));
		return res;
	}
	
	
	public static float parseFloatSafe(String s) {
		float res;
		// Unlike parseIntSafe, failure here gives NaN, which callers can test with Float.isNaN.
		if(s == null) res = Float.NaN;
		else try{
			res = Float.parseFloat(s);
		}catch (NumberFormatException e){
			res = Float.NaN;
		}
		return res;
	}
	
	
	public static void assertNotNull(Object a, String message) {
		// These assertions throw only when debug logging is enabled; otherwise they do nothing.
		if(a == null && AppLog.debugEnabled) throw new RuntimeException(message);
	}
	
	
	public static void assertTrue(boolean condition, String message) {
		if(!condition && AppLog.debugEnabled) throw new RuntimeException(message);
	}
	
	
	public static void assertEquals(int a, int b) {
		if(a != b && AppLog.debugEnabled) throw new RuntimeException(String.format("Excepted %d but was %d", a, b));
	}
	
	
	public static void assertMainThread() {
		// The thread checks throw whether or not debug is enabled.
		if(App.getInstance().mainThreadController.getThread() != Thread.currentThread()) {
				throw new RuntimeException("Not main thread");
		}
	}
	
	
	public static void assertWorkerThread() {
		if(App.getInstance().mainThreadController.getThread() == Thread.currentThread()) {
				throw new RuntimeException("Not worker thread");
		}
	}
	
	
	public static void throwIfDebug(Exception e) {
		if(AppLog.debugEnabled) {
			throw new RuntimeException(e);
		}
	}
	
	
	public static String formatStackTrace(StackTraceElement[] st) {
		if(st == null) return "";
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < st.length; i++) {
            sb.append(st[i]);
            sb.append("\n");
        }
        return sb.toString();
	}


	public static String stackTraceToString(Throwable e) {
		return stackTraceToString(e, false);
	}
	
	
	public static String stackTraceToString(Throwable e, boolean causeAsWell) {
		String s;
		Throwable cause;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		s = sw.toString();
		cause = e.getCause();
    	// Each level appends its own cause's trace after ", cause...", so the recursion walks the
    	// whole chain until getCause returns null.
    	if(causeAsWell && cause != null)
    		s += ", cause...\n" + stackTraceToString(cause, causeAsWell);
		return s;
	}
	
	
	public static String readStreamUtf8(InputStream stream) {
		String text = null;
		  int size;
		try {
			// available() may be less than the full stream length, so it only sizes the buffer and
			// the stream is read to its end.
			size = stream.available();
			byte[] buffer = new byte[Math.max(size, 8192)];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			while((n = stream.read(buffer)) != -1)
				out.write(buffer, 0, n);
			  text = new String(out.toByteArray(), "UTF-8");
		
		 } catch (IOException e) {
		  // On IOException the trace is printed and null is returned; the stream is never closed
		  // here, so the caller owns it.
		  e.printStackTrace();
		}
		return text;
	}
}
