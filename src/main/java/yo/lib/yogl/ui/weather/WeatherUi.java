/*
 * Holds display options for weather parameters and a change signal; callers set the fields, then
 * call apply() to notify listeners. The "notProvided" code gets special formatting and can be
 * skipped.
 */
package yo.lib.yogl.ui.weather;

import app.runtime.event.Signal;

public class WeatherUi {
	public static final String LINE_SPACE = "  ";
	public Signal onChange = new Signal();
	public boolean showNotProvidedParams = true;
	public boolean highlightPwsParams = true;
	
	public void apply() {
		onChange.dispatch(null);
	}
	
	/**
	 * A null code returns null rather than the text.
	 */
	public String formatErrorText(String text, String errorCode) {
		if (errorCode == null) return null;
		// The code is compared by value, so any String with the same characters matches.
		if ("notProvided".equals(errorCode)) {
			return text + ":  ?";
		}
		
		return text;
	}
	
	public boolean skip(String errorCode) {
		boolean result = "notProvided".equals(errorCode) && !showNotProvidedParams;
		return result;
	}
	
	public void dispose() {
		
	}

}
