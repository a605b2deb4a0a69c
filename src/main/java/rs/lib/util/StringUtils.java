/*
 * String helpers: CJK and kana detection by Unicode block, capitalization, indentation, null-safe
 * array search, and hex, padding and joining utilities.
 */
package rs.lib.util;

import app.runtime.AppLog;

import java.lang.Character.UnicodeBlock;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	public static boolean containsCjk(String s) {
		// Only CJK Unified Ideographs and Hangul syllables count; kana is checked separately by
		// isKana.
		char[] chars = s.toCharArray();
		for(char c : chars) {
			if(isCjkChar(c)) return true;
		}
		return false;
	}

	
	public  static boolean isKana(char c) {
		UnicodeBlock subset = UnicodeBlock.of(c);
		boolean res = UnicodeBlock.HIRAGANA.equals(subset)
				       || UnicodeBlock.KATAKANA.equals(subset)
				       || UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS.equals(subset);
		return res;
	}
	
	

	public static boolean isCjkChar(char c) {
		UnicodeBlock subSet = UnicodeBlock.of(c);
		boolean res = subSet == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				       || subSet == UnicodeBlock.HANGUL_SYLLABLES;
		return res;
	}
	
	public static String capitalize(String word) {
		String s;
		if (word == null) return null;
		// The word must be non-empty for substring(0, 1); Locale.US keeps uppercasing independent
		// of the device locale.
		s = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
		return s;
	}
	
	
	public static String currentTimeHex() {
		Date d = new Date();
		long t = d.getTime();
		return Long.toHexString(t);
	}
	
	
	public static String indent(String s) {
		// The regex matches each newline, so every line gets a four-space prefix.
		return "    " + s.replaceAll("\\n", "\n    ");
	}

	
	public static boolean containsString(String[] a, String b) {
		// Unlike GeneralUtils.containsString, null elements and a null b are allowed, and null
		// matches null.
		for(String s : a) 
		if(GeneralUtils.equalsNullSafe(b, s)) return true;
		return false;
	};
	
	
	private static String hexDigit(long d) {
		if(d < 0 || d > 15) {
			AppLog.error("D.getHexChar(), unexpected digit passed in, d=" + d);
			return null;
		}
		
		if(d < 10) return "" + d;
		else if(d == 10) return "A";
		else if(d == 11) return "B";
		else if(d == 12) return "C";
		else if(d == 13) return "D";
		else if(d == 14) return "E";
		else if(d == 15) return "F";
		else return null;
	}
	
	
	public static String booleanToString(boolean b) {
		return b ? "true" : "false";
	}
	
	
	public static String padTwoDigits(int n) {
		String s = n + "";
		// Only one-character results are padded: 5 gives "05", while 12 and -5 stay as they are.
		if(s.length() == 1) s = "0" + s;
		
		else s = n + "";
		return s;
	}

	
	public static String toHex(long n) {
		return toHexPadded(n, 0);
	}
	
	
	public static String toHexPadded(long n, int f) {
		String s;
		// -1 returns null without logging; other negatives are logged first.
		if(n == -1) return null;
		if(n < 0) {
			AppLog.error("hex(), negative number, n=" + n);
			return null;
		}
		s = ("");
		// Digits come out least significant first and are prepended, then zeros fill up to f: 255
		// with f = 4 gives "FF", then "00FF".
		while(n != 0) {
			int m = (int)(n % 16);
			n /= 16;
			s = hexDigit(m) + s;
		}
		if(f != 0 && s.length() < f) {
			int l = f - s.length();
			for(int i = 0; i < l; i++) s = "0" + s;
			}
		
		return s;
	}

	/**
	 * Joins the parts: concat("a", "b", "c") gives "abc".
	 */
	public static String concat(String... parts) {
		StringBuilder b = new StringBuilder();
		for (String part : parts) {
			b.append(part);
		}
		return b.toString();
	}

	/**
	 * A message from label and value pairs: {"Error", "", "count=", "3"} gives "Error, count=3".
	 */
	public static String buildMessage(String[] parts) {
		StringBuilder b = new StringBuilder();
		// Stepping by 2 walks label/value pairs; a trailing label without a value is appended
		// alone.
		for (int i = 0; i < parts.length; i += 2) {
			if (b.length() != 0) {
				b.append(", ");
			}
			b.append(parts[i]);
			if (i + 1 < parts.length) {
				b.append(parts[i + 1]);
			}
		}
		return b.toString();
	}
}
