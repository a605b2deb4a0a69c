/*
 * Holds the string codes that weather data uses for clouds, precipitation, mist, intensity and
 * visibility, along with a few numeric defaults. It also ranks precipitation types against each
 * other.
 */
package yo.lib.model.weather.cwf;

public class Cwf {

	public static final String CLOUDS_CLEAR = "clear";
	public static final String CLOUDS_FAIR = "fair";
	public static final String CLOUDS_PARTLY_CLOUDY = "partlyCloudy";
	public static final String CLOUDS_MOSTLY_CLOUDY = "mostlyCloudy";
	public static final String CLOUDS_OVERCAST = "overcast";

    public static final String PRECIP_RAIN = "rain";
    public static final String PRECIP_SNOW = "snow";
    public static final String PRECIP_HAIL = "hail";
	public static final String VISIBILITY_UNLIMITED = "unlimited";
	public static final int VISIBILITY_UNLIMITED_DISTANCE = 50000;
	public static final String NO_TRANSLATE = "no_translate";

	public static final String MIST_HAZE = "haze";
	public static final String MIST_SMOKE = "smoke";
	public static final String MIST_DUST = "dust";
	public static final String MIST_FOG = "fog";
	public static final int DEFAULT_MOSTLY_CLOUDY_VISIBILITY_M = 4500;
	public static final int DEFAULT_OVERCAST_VISIBILITY_M = 8000;

	public static final String PRECIP_NO = "no";

	public static final String INTENSITY_UNKNOWN = "unknown";
	public static final String INTENSITY_HEAVY = "heavy";
	public static final String INTENSITY_REGULAR = "regular";
	public static final String INTENSITY_LIGHT = "light";

	public static final String SOURCE_PWS = "pws";


	/**
	 * Rain returns 3, snow returns 2, and any other code returns 1, including hail and "no". A
	 * null argument throws NullPointerException, because Java's switch on a String rejects null.
	 */
	public static int getPrecipPriority (String s) {
		int result;
		switch (s) {
		    case PRECIP_RAIN:
		        result = 3;
		    	break;
			case PRECIP_SNOW:
				result = 2;
				break;
			default:
				result = 1;
				break;
		}

		return result;
	}

}
