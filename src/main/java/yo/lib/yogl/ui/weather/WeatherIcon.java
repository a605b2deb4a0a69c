/*
 * Shows one weather condition as a control built from textured quads, using integer codes that
 * index both the name table and the texture array given to the constructor. selectWeather gets a
 * code from the current thread session's picker, select retextures the main quad and, for rain,
 * snow and thunderstorm, shows a second cloud quad, and the precipitation chance then sets how
 * opaque both quads are.
 */
package yo.lib.yogl.ui.weather;

import app.display.TexturedQuad;
import app.display.TextureRegion;
import app.ui.control.Control;

import app2.ThreadSession;

import yo.lib.model.weather.model.MomentWeather;

public class WeatherIcon extends Control {
	public static final float HORIZONTAL_PADDING = 2;

	/**
	 * Running counter that gives each constant below its current value and then increments, so
	 * CLEAR is 0, OVERCAST 8, UNSUPPORTED 16 and BOUNDS 25, leaving 26 at the end; inserting or
	 * reordering a constant shifts every later code, and the texture array must follow the same
	 * order.
	 */
	private static int INDEX;
	public static final int CLEAR = INDEX++;
	public static final int FAIR = INDEX++;
	public static final int PARTLY_CLOUDY = INDEX++;
	public static final int MOSTLY_CLOUDY = INDEX++;

	public static final int CLEAR_NIGHT = INDEX++;
	public static final int FAIR_NIGHT = INDEX++;
	public static final int PARTLY_CLOUDY_NIGHT = INDEX++;
	public static final int MOSTLY_CLOUDY_NIGHT = INDEX++;

	public static final int OVERCAST = INDEX++;

	public static final int LIGHT_RAIN = INDEX++;
	public static final int RAIN = INDEX++;
	public static final int HEAVY_RAIN = INDEX++;

	public static final int LIGHT_SNOW = INDEX++;
	public static final int SNOW = INDEX++;
	public static final int HEAVY_SNOW = INDEX++;

	public static final int THUNDERSTORM = INDEX++;

	public static final int UNSUPPORTED = INDEX++;
	public static final int DUST = INDEX++;
	public static final int FOG = INDEX++;
	public static final int HAZE = INDEX++;
	public static final int SMOKE = INDEX++;
	public static final int THICK_MIST = INDEX++;

	public static final int PRECIPITATION_CLOUD = INDEX++;
	public static final int THUNDERSTORM_CLOUD = INDEX++;

	public static final int LOCK = INDEX++;
	public static final int BOUNDS = INDEX++;

	/**
	 * Sized from INDEX, which works only because static fields initialize in textual order and
	 * this line comes after every constant.
	 */
	private static String[] ourNames = new String[INDEX];

	/**
	 * Code of the texture shown now, -1 until the first visible selection; a code that hides the
	 * icon leaves it unchanged.
	 */
	public int frameIndex = -1;

	static {
		ourNames[CLEAR] = "clear";
		ourNames[FAIR] = "fair";
		ourNames[PARTLY_CLOUDY] = "partlyCloudy";
		ourNames[MOSTLY_CLOUDY] = "mostlyCloudy";

		ourNames[CLEAR_NIGHT] = "clear_night";
		ourNames[FAIR_NIGHT] = "fair_night";
		ourNames[PARTLY_CLOUDY_NIGHT] = "partlyCloudy_night";
		ourNames[MOSTLY_CLOUDY_NIGHT] = "mostlyCloudy_night";

		ourNames[OVERCAST] = "cloudy";

		ourNames[LIGHT_RAIN] = "lightRain";
		ourNames[RAIN] = "rain";
		ourNames[HEAVY_RAIN] = "heavyRain";

		ourNames[LIGHT_SNOW] = "lightSnow";
		ourNames[SNOW] = "snow";
		ourNames[HEAVY_SNOW] = "heavySnow";

		ourNames[THUNDERSTORM] = "thunderstorm";

		ourNames[UNSUPPORTED] = "unsupported";
		ourNames[DUST] = "dust";
		ourNames[FOG] = "fog";
		ourNames[HAZE] = "haze";
		ourNames[SMOKE] = "smoke";
		ourNames[THICK_MIST] = "thickMist";

		ourNames[PRECIPITATION_CLOUD] = "precipitationCloud";
		ourNames[THUNDERSTORM_CLOUD] = "thunderCloud";

		ourNames[LOCK] = "lock";
		ourNames[BOUNDS] = "bounds";
	}


	private float myPrecipitationChance = Float.NaN;
	private TexturedQuad myImage = null;
	private TexturedQuad myPrecipitationCloud = null;
	private TextureRegion[] myTextures;

	public WeatherIcon (TextureRegion[] texturesByIndex) {
		myTextures = texturesByIndex;
	}

	/**
	 * Ranks rain above snow; every other code, thunderstorm included, ranks 0.
	 */
	public static int getImportanceIndex (int weatherIndex) {
		if (WeatherIcon.isRain(weatherIndex)) return 5;
		if (WeatherIcon.isSnow(weatherIndex)) return 4;
		return 0;
	}

	/**
	 * 0 - light, 1 - regular, 2 - heavy, -1 - not rain or snow
	 */
	public static int getIntensityIndex (int weatherIndex) {
		if (weatherIndex == WeatherIcon.LIGHT_RAIN || weatherIndex == WeatherIcon.LIGHT_SNOW) return 0;
		if (weatherIndex == WeatherIcon.RAIN || weatherIndex == WeatherIcon.SNOW) return 1;
		if (weatherIndex == WeatherIcon.HEAVY_RAIN || weatherIndex == WeatherIcon.HEAVY_SNOW) return 2;
		return -1;
	}

	public static String getName (int index) {
		return ourNames[index];
	}

	/**
	 * Returns the backing array itself, so writing into it changes what getName returns.
	 */
	public static String[] getNames () {
		return ourNames;
	}

	public static boolean isPrecipitation (int index) {
		return isRain(index) || isSnow(index);
	}

	public static boolean isRain (int index) {
		return index == RAIN || index == LIGHT_RAIN || index == HEAVY_RAIN;
	}

	public static boolean isSnow (int index) {
		return index == SNOW || index == LIGHT_SNOW || index == HEAVY_SNOW;
	}

	private void select (int weatherIndex) {
		// The picker returns -1 when there is no weather; that and UNSUPPORTED only hide the
		// control, keeping the previous frameIndex and textures.
		boolean visible = weatherIndex != UNSUPPORTED && weatherIndex != -1;
		setVisible(visible);
		if (!visible) return;

		if (frameIndex == weatherIndex) return;
		frameIndex = weatherIndex;
		TextureRegion bitmap = myTextures[weatherIndex];
		if (myImage == null) {
			myImage = new TexturedQuad(bitmap);
			myImage.filtering = 1;
			addChild(myImage);
		} else {
			myImage.setTexture(bitmap);
		}

		// Resets full opacity; only precipitation and thunderstorm codes re-apply the chance-based
		// alpha below.
		myImage.setAlpha(1);

		if (isPrecipitation(weatherIndex) || weatherIndex == THUNDERSTORM) {
			if (myPrecipitationCloud == null) {
				bitmap = myTextures[WeatherIcon.PRECIPITATION_CLOUD];
				myPrecipitationCloud = new TexturedQuad(bitmap);
				myPrecipitationCloud.filtering = 1;
				addChild(myPrecipitationCloud);
			}
			int cloudWeatherIndex = weatherIndex == THUNDERSTORM ? WeatherIcon.THUNDERSTORM_CLOUD : WeatherIcon.PRECIPITATION_CLOUD;
			myPrecipitationCloud.setTexture(myTextures[cloudWeatherIndex]);
			myPrecipitationCloud.setVisible(true);
			updateRainAlpha();
		} else {
			if (myPrecipitationCloud != null) myPrecipitationCloud.setVisible(false);
		}

		this.setSize(myImage.getWidth(), myImage.getHeight());
	}

	private void updateRainAlpha () {
		// Unknown chance or a chance above 0.25 gives full opacity, otherwise 0.6: 0.3 gives 1,
		// while 0.25 gives 0.6.
		float a = Float.isNaN(myPrecipitationChance) || myPrecipitationChance > 0.25 ? 1 : 0.6f;
		if (myImage != null) myImage.setAlpha(a);
		if (myPrecipitationCloud != null) myPrecipitationCloud.setAlpha(a);
	}

	/**
	 * Copies only the source's code, not its precipitation chance.
	 */
	public void copyFrom (WeatherIcon source) {
		select(source.frameIndex);
	}

	public float getPrecipitationChance () {
		return myPrecipitationChance;
	}

	public void selectWeather (MomentWeather momentWeather, boolean isNight) {
		WeatherIconPicker picker = ThreadSession.current().getIconPicker();
		int i = picker.pickForDayTime(momentWeather, isNight);
		select(i);
		// Runs after select so that, when the chance has changed, its alpha replaces the reset
		// done there; without precipitation data the chance becomes NaN.
		setPrecipitationChance(momentWeather.sky.precipitation.have() ? momentWeather.sky.precipitation.probability : Float.NaN);
	}

	public void setPrecipitationChance (float value) {
		// NaN never equals NaN, so passing NaN always reapplies the alpha, while an equal number
		// returns early.
		if (myPrecipitationChance == value) return;
		myPrecipitationChance = value;
		updateRainAlpha();
	}
}
