package yo.wallpaper;

import app.runtime.event.EventListener;
import app.task.composite.Task2;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;

/**
 * Keeps the wallpaper's model on Home: follows a change of Home, redraws on a settings change and
 * keeps the background on the moment.
 */
public class WallpaperController {
    final Wallpaper.WallpaperHost wallpaper;
    final WallpaperModel model;
    /** The location id the model shows, as Home resolved to when it was selected. */
    String locationId;
    /** Weather loading of the selected location; cancelled when another one is selected. */
    Task2 loadTask;
    boolean disposed;
    private final BackgroundUpdater backgroundUpdater;
    private final EventListener homeListener = new HomeLocationChangeListener(this);
    private final EventListener updateListener = new ControllerUpdateListener(this);
    private final ControllerHolder holder = new ControllerHolder(this);

    public WallpaperController(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        model = new WallpaperModel(locationManager);
        backgroundUpdater = new BackgroundUpdater(this);
    }

    public WallpaperModel getModel() {
        return model;
    }

    /** Selects Home and starts listening. */
    void start() {
        updateLocation(true);
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        locationManager.onChange.add(homeListener);
        Options.getLoadedInstance().onChange.add(updateListener);
        AppHost.getInstance().getPreferences().onChange.add(holder);
        backgroundUpdater.setListening(true);
    }

    /** Shows what Home resolves to now, unless it already does. */
    public void updateLocation(boolean updateNow) {
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        String id = locationManager.resolveId(Location.ID_HOME);
        if (id == null || GeneralUtils.equalsNullSafe(id, locationId)) {
            return;
        }
        locationId = id;
        selectLocation(id, updateNow);
    }

    /**
     * Points the model at the location; its weather comes from the cache, and with updateNow the
     * moment is applied at once.
     */
    public void selectLocation(String id, boolean updateNow) {
        Location location = model.getLocation();
        location.setId(id);
        location.apply();
        loadTask = location.weather.getWeatherTask();
        AppHost.getInstance().post(new WeatherCacheUpdateTask(wallpaper, location));
        if (updateNow) {
            update();
        }
    }

    /** Moves the moment to now and redraws, on the wallpaper's thread, where the moment lives. */
    public void update() {
        wallpaper.threadController.execute(new ControllerUpdateTask(this));
    }

    void updateNow() {
        MomentModel momentModel = model.getLocationModel().getMomentModel();
        momentModel.moment.setLive();
        momentModel.invalidateAll();
        momentModel.apply();
        wallpaper.requestRender();
    }

    public void dispose() {
        disposed = true;
        backgroundUpdater.stopListening();
        AppHost.getInstance().getModel().getLocationManager().onChange.remove(homeListener);
        Options.getLoadedInstance().onChange.remove(updateListener);
        AppHost.getInstance().getPreferences().onChange.remove(holder);
        model.dispose();
    }
}
