package yo.lib.model.weather;

import app.runtime.event.Event;

/**
 * Event of the weather manager; its location and request ids come from the task when one is set,
 * else from the stored values.
 */
public class WeatherManagerEvent extends Event {
	public static String PROVIDER_CHANGE = "providerChange";
	public static String WEATHER_RECEIVED = "weatherReceived";
    private WeatherLoadTask myTask;
    private String myLocationId;
    private String myRequestId;

    public WeatherManagerEvent(String type) {
		super(type);
	}

	/**
	 * Returns task locationId. Just passes through task.request.locationId when task is set.
	 */
	public String getLocationId() {
        // A set task takes precedence over setLocationId.
        return myTask != null ? myTask.getRequest().getLocationId() : myLocationId;
	}

	/**
	 * Returns task requestId. Just passes through task.request.requestId when task is set.
	 */
	public String getRequestId() {
		// A set task takes precedence over setRequestId.
		return myTask != null ? myTask.getRequest().getRequestId() : myRequestId;
	}

    public void setLocationId(String locationId) {
        myLocationId = locationId;
    }

    public void setRequestId(String requestId) {
        myRequestId = requestId;
    }

    public void setTask(WeatherLoadTask task) {
        myTask = task;
    }

}
