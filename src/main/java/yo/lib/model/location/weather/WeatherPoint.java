/*
 * Mutable node of a singly linked chain of forecast intervals: setters fill the times and the
 * link, and readers follow getNext(), which is null after the last point.
 */
package yo.lib.model.location.weather;

import yo.lib.model.weather.model.MomentWeather;

/**
 * One forecast interval: the weather from start to end (GMT ms), linked to the interval that
 * follows it.
 */
public class WeatherPoint {
	private long myStart;
	private long myEnd;
	private String myStartText;
	private WeatherPoint myNext;
	/**
	 * Created with the point and never replaced; callers fill it through getWeather().
	 */
	private final MomentWeather myWeather = new MomentWeather();

	public long getStart() {
		return myStart;
	}

	public void setStart(long value) {
		myStart = value;
	}

	public long getEnd() {
		return myEnd;
	}

	public void setEnd(long value) {
		myEnd = value;
	}

	/**
	 * The start as the server wrote it, kept to write the point back unchanged.
	 */
	public String getStartText() {
		return myStartText;
	}

	public void setStartText(String value) {
		myStartText = value;
	}

	public WeatherPoint getNext() {
		return myNext;
	}

	public void setNext(WeatherPoint value) {
		myNext = value;
	}

	public MomentWeather getWeather() {
		return myWeather;
	}

	public String toStringShallow() {
		// One line, without the full weather dump that toString() prints.
		return "start=" + myStartText + ", end=" + myEnd + ", temperature=" + myWeather.temperature.getValue() + ", sky=" + myWeather.sky;
	}

	@Override
	public String toString() {
		return "start=" + myStartText + ", end=" + myEnd + "\n" + myWeather;
	}
}
