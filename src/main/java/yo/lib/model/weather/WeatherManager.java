/*
 * Process-wide singleton that tracks running weather load tasks and the chosen weather providers.
 * Load tasks enter the pool through handleWeatherTaskLaunch and leave it in
 * handleWeatherTaskFinish, and findWeatherTask searches the pool so that a duplicate request can
 * join a running task. The pool and provider ids are guarded by the instance lock, while signals
 * are dispatched after the lock is released. Provider ids chosen by the user may be null, and the
 * resolve methods fill in defaults. Static helpers map provider ids to display names and turn a
 * server time to live into an update delay.
 */
package yo.lib.model.weather;

import android.os.Looper;
import android.support.annotation.Nullable;

import app.runtime.AppLog;
import app.runtime.event.EventDispatcher;
import app.runtime.event.Signal;
import app.json.JsonUtil;
import app.locale.RsLocale;
import app.task.composite.NewTaskEvent;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

import yo.lib.model.weather.cache.WeatherCache;

public final class WeatherManager extends EventDispatcher {
	/**
	 * Used by the resolve methods when no forecast or current provider is chosen.
	 */
	public static final String FORECAST_PROVIDER_DEFAULT = "yrno";
    public static final String CURRENT_PROVIDER_DEFAULT = "metar";
    public static final String[] DEBUG_CURRENT_PROVIDERS = new String[] {"metar", "yrno", "foreca-nowcasting", "foreca", "owm"};
    public static final String[] CURRENT_PROVIDERS = new String[] {"metar", "foreca-nowcasting", "yrno", "foreca", "owm"};
    public static final String[] DEBUG_FORECAST_PROVIDERS = new String[] {"yrno", "foreca", "owm"};
    public static final String[] FORECAST_PROVIDERS = new String[] {"yrno", "foreca", "owm"};
	public static final String MAX_AGE = "maxAge";
	private static final String LOG_TAG = "WeatherManager";
    /**
     * Half an hour, returned when the server gives no time to live.
     */
    private static final int DEFAULT_UPDATE_DELAY_SEC = 30 * 60;
    /**
     * Added to every time to live the server gives.
     */
    private static final int HTTP_CACHE_CAP_SEC = 65;
    private static WeatherManager ourInstance;

    /**
     * Holds tasks that launched their own load; joined tasks are never added. Accessed only under
     * the instance lock.
     */
    private List<WeatherLoadTask> myTaskPool;
    public boolean desktopEdition = false;

    public Signal onNewTask;
    public Signal onProviderChange;
    public Signal onWeatherTaskFinish;

    private WeatherCache myCache;
    /**
     * Null means no choice was made, and resolveCurrentProviderId then falls back to the default.
     */
    private String myCurrentProviderId;
    private String myForecastProviderId;
    private static HashMap<String, String> ourProviderIdToName;
    private static HashMap<String, String> ourProviderIdToShortName;
    /**
     * Starts as the NWS provider id; changing it dispatches a provider change event.
     */
    private String myUsaForecastProviderId = WeatherRequest.PROVIDER_NWS;

    private WeatherManager() {
        // A second construction throws, so geti is the only way to get the instance.
        if (ourInstance != null) {
            throw new Error("Singleton can only be accessed through Singleton.getInstance()");
        }
        myTaskPool = new ArrayList<>();
        myCache = new WeatherCache();
		onNewTask = new Signal();
        onProviderChange = new Signal();
        onWeatherTaskFinish = new Signal();
    }

    public static String getCurrentProviderName(String providerId) {
        // A null id stands for the default provider, whose name is returned.
        if (providerId == null) {
            return getProviderName(CURRENT_PROVIDER_DEFAULT);
        }
        return getProviderName(providerId);
    }

    public static String getForecastProviderName(String providerId) {
        if (providerId == null) {
            return getProviderName(FORECAST_PROVIDER_DEFAULT);
        }
        return getProviderName(providerId);
    }


    public static String getProviderName(String providerId) {
        // An empty id maps to a translated label, and ids missing from the map give null.
        if ("".equals(providerId)) {
            return RsLocale.translate("Default");
        }
        // The map is built on the first call and reused by later calls.
        if (ourProviderIdToName == null) {
            ourProviderIdToName = new HashMap<>();
            ourProviderIdToName.put(WeatherRequest.PROVIDER_METAR, "METAR");
            ourProviderIdToName.put(WeatherRequest.PROVIDER_METNO, "met.no");
            ourProviderIdToName.put(WeatherRequest.PROVIDER_OWM, "Open Weather Map");
            ourProviderIdToName.put(WeatherRequest.PROVIDER_NWS, "National Weather Service");
            ourProviderIdToName.put(WeatherRequest.PROVIDER_FORECA, "Foreca");
            ourProviderIdToName.put(WeatherRequest.PROVIDER_FORECA_NOWCASTING, "Nowcasting");
        }
        return ourProviderIdToName.get(providerId);
    }

    public static String getShortProviderName(String providerId) {
        if (ourProviderIdToShortName == null) {
            ourProviderIdToShortName = new HashMap<>();
            ourProviderIdToShortName.put(WeatherRequest.PROVIDER_OWM, "OWM");
            ourProviderIdToShortName.put(WeatherRequest.PROVIDER_NWS, "NWS");
        }
        String r = ourProviderIdToShortName.get(providerId);
        // Only two ids have short names; any other id falls back to the full name, so the metar id
        // gives METAR.
        if (r == null) {
            return getProviderName(providerId);
        }
        return r;
    }

    public synchronized static WeatherManager geti() {
        if (ourInstance == null) {
            ourInstance = new WeatherManager();
        }
        return ourInstance;
    }

    public WeatherLoadTask findWeatherTask(String locationId, String requestId, String providerId) {
        synchronized (this) {
            // Returns the first pooled task with equal location and request ids. A null providerId
            // matches any provider, otherwise the provider must match too; for example, searching
            // for location L, CURRENT and null finds a task for L, CURRENT and metar.
            for (Task2 t: myTaskPool) {
                WeatherLoadTask task = (WeatherLoadTask) t;
                WeatherRequest request = task.getRequest();
                if (request == null) {
                    // Every pooled task must carry a request; one without a request makes the
                    // search throw.
                    throw new RuntimeException("request is null, task=" + t);
                }
                if (request.getLocationId().equals(locationId)
                        && request.getRequestId().equals(requestId)) {
                    if (providerId != null && !providerId.equals(request.getProviderId())) {
                        continue;
                    }
                    return (WeatherLoadTask) t;
                }
            }
        }
        return null;
    }

    public synchronized WeatherCache getCache() {
        return myCache;
    }

    @Nullable
    public synchronized String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public String getDefaultProviderId(String requestId) {
        // Any request id other than CURRENT, including FORECAST, gets the METNO provider id.
        return requestId.equals(WeatherRequest.CURRENT) ? WeatherRequest.PROVIDER_METAR : WeatherRequest.PROVIDER_METNO;
    }

    @Nullable
    public synchronized String getForecastProviderId() {
        return myForecastProviderId;
    }

    public synchronized String getProviderId(String requestId) {
        // Returns the user's choice, which may be null, and null for unknown request ids;
        // resolveProviderId instead substitutes defaults.
        if (GeneralUtils.equalsNullSafe(requestId, WeatherRequest.CURRENT)) return getCurrentProviderId();
        if (GeneralUtils.equalsNullSafe(requestId, WeatherRequest.FORECAST)) return getForecastProviderId();
        return null;
    }

    public synchronized String getUsaForecastProviderId() {
        return myUsaForecastProviderId;
    }

    public void handleWeatherTaskFinish(TaskEvent e) {
        WeatherLoadTask task = (WeatherLoadTask)e.getTask();
        // The method is meant to run on the main thread; on another thread the failure is only
        // reported and the method still continues.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            AppLog.assertFail("WeatherManager.onWeatherTaskFinish() " + "not a main thread, " + "thread=" + Thread.currentThread());
        }
        synchronized (this) {
            // A task missing from the pool is logged, not thrown.
            int i = myTaskPool.indexOf(task);
            if (i != -1) {
                myTaskPool.remove(i);
            } else {
                AppLog.error("WeatherManager.onWeatherTaskFinish(), index not found");
            }
            // Cancelled tasks leave the pool silently and no finish signal goes out; tasks with an
            // error are logged and still dispatched.
            if (task.isCancelled()) return;
            if (task.getError() != null) {
                AppLog.error("WeatherManager.onWeatherTaskFinish(), error...\n" + task.getError());
            }
        }
        // Dispatched outside the lock so listeners can call back into the manager.
        onWeatherTaskFinish.dispatch(e);
    }

    public void handleWeatherTaskLaunch(WeatherLoadTask task) {
        synchronized (this) {
            // The task is added before the event, so listeners calling findWeatherTask already see
            // it.
            myTaskPool.add(task);
        }
        NewTaskEvent e = new NewTaskEvent(task);
        onNewTask.dispatch(e);
    }

    public boolean isLoading(String locationId, String requestId, String providerId) {
        return findWeatherTask(locationId, requestId, providerId) != null;
    }

    public void readJson(JSONObject r) {
        String value = JsonUtil.getString(r, "currentProviderId");
        // An empty string is stored as null, so the resolve methods then return the default.
        myCurrentProviderId = "".equals(value) ? null : value;
        value = JsonUtil.getString(r, "forecastProviderId");
        myForecastProviderId = "".equals(value) ? null : value;
    }

    /**
     * Returns resolved (never null) current provider id.
     * If no current provider id is set then the default current provider id is returned.
     * @return current provider id.
     */
    public synchronized String resolveCurrentProviderId() {
        String result = myCurrentProviderId;
        if (result == null) {
            result = CURRENT_PROVIDER_DEFAULT;
        }
        return result;
    }

    /**
     * Return resolved (never null) forecast provider id.
     * If no forecast provider id is set then the default forecast provider id is returned.
     */
    public synchronized String resolveForecastProviderId() {
        String result = myForecastProviderId;
        if (result == null) {
            result = FORECAST_PROVIDER_DEFAULT;
        }
        return result;
    }

    public synchronized String resolveProviderId(String requestId) {
        // Stays null for request ids other than CURRENT and FORECAST.
        String result = null;
        if (GeneralUtils.equalsNullSafe(requestId, WeatherRequest.CURRENT)) {
            result = resolveCurrentProviderId();
        } else if (GeneralUtils.equalsNullSafe(requestId, WeatherRequest.FORECAST)) {
            result = resolveForecastProviderId();
        }
        return result;
    }

    public void setCurrentProviderId(String providerId) {
        synchronized (this) {
            // Setting the same value, null to null included, returns early and sends no event; the
            // event is dispatched outside the lock.
            if (GeneralUtils.equalsNullSafe(myCurrentProviderId, providerId)) return;
            myCurrentProviderId = providerId;
        }
        WeatherManagerEvent e = new WeatherManagerEvent(WeatherManagerEvent.PROVIDER_CHANGE);
        onProviderChange.dispatch(e);
    }

    public void setForecastProviderId(String providerId) {
        synchronized (this) {
            if (GeneralUtils.equalsNullSafe(myForecastProviderId, providerId)) return;
            myForecastProviderId = providerId;
        }
        WeatherManagerEvent e = new WeatherManagerEvent(WeatherManagerEvent.PROVIDER_CHANGE);
        onProviderChange.dispatch(e);
    }

    public void setUsaForecastProviderId(String providerId) {
        synchronized (this) {
            if (GeneralUtils.equalsNullSafe(myUsaForecastProviderId, providerId)) return;
            myUsaForecastProviderId = providerId;
        }
        WeatherManagerEvent e = new WeatherManagerEvent(WeatherManagerEvent.PROVIDER_CHANGE);
        onProviderChange.dispatch(e);
    }

    /**
     * Converts the time to live received from the server, in seconds, into an update delay in seconds.
     * A value of -1 gives the default delay, otherwise the http cache cap is added.
     *
     * @param ttlSec time to live, in seconds
     * @return update delay, in seconds
     */
    public static long getUpdateDelaySec(long ttlSec) {
        // For example, a time to live of 600 gives 665 seconds, while -1 gives 1800.
        if (ttlSec == -1L) {
            return DEFAULT_UPDATE_DELAY_SEC;
        }
        if (ttlSec == -1L) {
            return DEFAULT_UPDATE_DELAY_SEC;
        }
        return ttlSec + HTTP_CACHE_CAP_SEC;
    }

}
