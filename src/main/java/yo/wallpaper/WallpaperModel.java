package yo.wallpaper;

import app.display.Stage;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;

/**
 * What the wallpaper shows: a location (Home) with its moment, the time and weather the stage
 * draws. The background behind the landscape follows day and night.
 */
public class WallpaperModel {
    static final int DAY_BACKGROUND = 0xff6fa5d6;
    static final int NIGHT_BACKGROUND = 0xff0b1a2e;

    /** The moment the stage draws. */
    public final MomentModel stageModel;
    private final LocationModel locationModel;
    private Stage backgroundStage;

    public WallpaperModel(LocationManager locationManager) {
        Location location = new Location(locationManager, "wallpaper");
        stageModel = new MomentModel(location, "wallpaper");
        locationModel = new LocationModel(location, stageModel);
    }

    public LocationModel getLocationModel() {
        return locationModel;
    }

    public Location getLocation() {
        return locationModel.location;
    }

    /** The stage whose background colour updateBackground sets. */
    void setBackgroundStage(Stage stage) {
        backgroundStage = stage;
        updateBackground();
    }

    public void updateBackground() {
        if (backgroundStage == null) {
            return;
        }
        backgroundStage.setBackgroundColor(stageModel.isNight() ? NIGHT_BACKGROUND : DAY_BACKGROUND);
    }

    public void dispose() {
        backgroundStage = null;
        stageModel.dispose();
        locationModel.location.dispose();
    }

    /** The location with its moment. */
    public static class LocationModel {
        final Location location;
        final MomentModel momentModel;

        LocationModel(Location location, MomentModel momentModel) {
            this.location = location;
            this.momentModel = momentModel;
        }

        public Location getLocation() {
            return location;
        }

        public MomentModel getMomentModel() {
            return momentModel;
        }
    }
}
