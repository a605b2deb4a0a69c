/*
 * Lazily created singleton holding one repository of each kind; they are built with the holder and
 * never replaced, so every caller of geti() shares the same instances.
 */
package yo.lib.model.repository;

import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.landscape.LandscapeRepository;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.location.database.LocationRepository;

/**
 * The app's stored data, one repository per kind, shared by the whole process.
 */
public class YoRepository {
	private static YoRepository ourInstance;

	private final LocationRepository myLocationRepository = new LocationRepository();
	private final LandscapeRepository myLandscapeRepository = new LandscapeRepository();
	private final LandscapeShowcaseRepository myShowcaseRepository = new LandscapeShowcaseRepository();
	private final AppdataRepository myAppDataRepository = new AppdataRepository();

	/**
	 * Synchronized so two threads calling it first at the same time still get one instance.
	 */
	public static synchronized YoRepository geti() {
		if (ourInstance == null) ourInstance = new YoRepository();
		return ourInstance;
	}

	public LocationRepository getLocationRepository() {
		return myLocationRepository;
	}

	public LandscapeRepository getLandscapeRepository() {
		return myLandscapeRepository;
	}

	public LandscapeShowcaseRepository getShowcaseRepository() {
		return myShowcaseRepository;
	}

	public AppdataRepository getAppDataRepository() {
		return myAppDataRepository;
	}
}
