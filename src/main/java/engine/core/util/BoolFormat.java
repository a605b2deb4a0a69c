/*
 * Turns a boolean into the lowercase word "yes" or "no".
 */
package engine.core.util;

/**
 * Writes a flag as analytics values expect it: "yes" or "no".
 */
public class BoolFormat {

	public static String format(boolean value) {
		return value ? "yes" : "no";
	}

}
