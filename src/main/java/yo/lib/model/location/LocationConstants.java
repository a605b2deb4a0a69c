/*
 * Holds fixed location ids as strings, small groups of those ids for weekend days, traffic side
 * and radar coverage, and two prebuilt LocationInfo objects. Callers test an id either with equals
 * against one constant or by lookup in a set built here. The radar check builds its set on its
 * first call and reuses it afterwards. The class initializer parses each embedded JSON string
 * through ServerLocationInfo.readJson and wraps the result in a LocationInfo, so OXFORD_INFO and
 * SPB_INFO are filled once the class has loaded.
 */
package yo.lib.model.location;

import app.json.JsonUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * All members are static; every id is a string of digits except ID_AUTO and the two '#'-prefixed
 * markers further down.
 */
public class LocationConstants {
	/**
	 * ID_DEFAULT holds the same value as ID_OXFORD, and both match the id inside
	 * OXFORD_INFO_STRING, so a default id compares equal to the Oxford one.
	 */
	public static final String ID_DEFAULT = "2640729";
	public static final String ID_AUTO = "auto";
	public static final String ID_UK = "2635167";
	public static final String ID_AUSTRALIA = "2077456";
	public static final String ID_UAE = "290557";
	public static final String ID_WALES = "2634895";
	public static final String ID_SCOTLAND = "2638360";
    public static final String ID_GN_US = "6252001";
    public static final String ID_GN_CANADA = "6251999";
	public static final String ID_VATICAN = "3164670";
	public static final String ID_SAN_MARINO = "3168068";
	public static final String ID_EGYPT = "357994";
	public static final String ID_ENGLAND = "6269131";
	public static final String ID_NORTHERN_IRELAND = "2641364";
	public static final String ID_IRELAND = "2963597";
	public static final String ID_GERMANY = "2921044";
	public static final String ID_FRANCE = "3017382";
	public static final String ID_MONACO = "2993457";
	public static final String ID_NETHERLANDS = "2750405";
	public static final String ID_BELGIUM = "2802361";
	public static final String ID_LUXEMBOURG = "2960313";
	public static final String ID_ALGERIA = "2589581";
	public static final String ID_SPAIN = "2510769";
	public static final String ID_BAILWICK = "3042142";
	public static final String ID_GIBRALTAR = "2411586";
	public static final String ID_ANDORRA = "3041565";
	public static final String ID_PORTUGAL = "2264397";
	public static final String ID_MALTA = "2562770";
	public static final String ID_CROATIA = "3202326";
	public static final String ID_HUNGARY = "719819";
	public static final String ID_SLOVAK = "3057568";
	public static final String ID_CZECHIA = "3077311";
	public static final String ID_POLAND = "798544";
	public static final String ID_BULGARIA = "732800";
	public static final String ID_SLOVENIA = "3190538";
	public static final String ID_ROMANIA = "798549";
	public static final String ID_TURKEY = "298795";
	public static final String ID_SWITZERLAND = "2658434";
	public static final String ID_ITALY = "3175395";
	public static final String ID_FINLAND = "660013";
	public static final String ID_ALAND_ISLANDS = "661882";
	public static final String ID_SWEDEN = "2661886";
	public static final String ID_NORWAY = "3144096";
	public static final String ID_DENMARK = "2623032";
	public static final String ID_FAROE_ISLANDS = "2622320";
	public static final String ID_ICELAND = "2629691";
	public static final String ID_ESTONIA = "453733";
	public static final String ID_LATVIA = "458258";
	public static final String ID_LITHUANIA = "597427";
	public static final String ID_CYPRUS = "146669";
	public static final String ID_MOLDOVA = "617790";
	public static final String ID_MONTENEGRO = "3194884";
	public static final String ID_BOSNIA = "3277605";
	public static final String ID_MACEDONIA = "718075";
	public static final String ID_ALBANIA = "783754";
	public static final String ID_SERBIA = "6290252";
	public static final String ID_KOSOVO = "831053";
	public static final String ID_SOUTH_AFRICA = "953987";
	public static final String ID_INDIA = "1269750";
	public static final String ID_JAPAN = "1861060";
	public static final String ID_THAILAND = "1605651";
	public static final String ID_MALASIA = "1733045";
	public static final String ID_AFGHANISTAN = "1149361";
	public static final String ID_SAUDI_ARABIA = "102358";
	public static final String ID_QATAR = "289688";
	public static final String ID_HONG_KONG = "1819730";
	public static final String ID_ISRAEL = "294640";
	public static final String ID_BERLIN = "2950159";
	public static final String ID_PARIS = "2988507";
	public static final String ID_OSLO = "3143244";
	public static final String ID_OXFORD = "2640729";
	public static final String ID_GN_UKRAINE = "690791";
	public static final String ID_GN_RUSSIA = "2017370";
	public static final String ID_GN_BELARUS = "630336";
	public static final String ID_GN_KAZAKHSTAN = "1522867";
	public static final String ID_GN_GRECE = "390903";
	public static final String ID_LA = "5368361";
	public static final String ID_NEW_YORK = "5128581";
	public static final String ID_SPB = "498817";
	public static final String ID_SYDNEY = "2147714";
	public static final String ID_SVALBARD = "607072";
    public static final String ID_STATE_CALIFORNIA = "5332921";
    public static final String ID_STATE_NEW_YORK = "5128638";

    /**
     * These markers start with '#', so a string comparison never confuses them with ID_AUTO or
     * with any of the digit-only ids above.
     */
    public static final String ALL_REGIONS = "#allRegions";
    public static final String ALL_CONTINENTS = "#allContinents";

    // Filled lazily by isForecaEuropeanRadarCountry
    private static HashSet ourEuropeanForecaRadarCountries = null;
	
	/**
	 * This must stay declared above FRI_SAT_WEEKEND_COUNTRIES_SET, because static fields
	 * initialize in textual order; if the set came first it would read this array while it was
	 * still null.
	 */
	public static final String [] FRI_SAT_WEEKEND_COUNTRIES = {
		ID_ALGERIA, ID_AFGHANISTAN, ID_EGYPT, ID_ISRAEL, ID_QATAR,
		ID_UAE, ID_SAUDI_ARABIA, ID_MALASIA,
	};
	
	/**
	 * This is the set form of the array above, built once at class load and holding the same eight
	 * ids, so a membership test is one hash lookup.
	 */
	public static HashSet<String> FRI_SAT_WEEKEND_COUNTRIES_SET = new HashSet<String>(Arrays.asList(FRI_SAT_WEEKEND_COUNTRIES));
	
	/**
	 * Unlike the weekend list, no set is built from this array, so a membership test has to scan
	 * its eight entries.
	 */
	public static final String [] LEFT_HAND_TRAFFIC_COUNTRIES = {
		ID_UK, ID_INDIA, ID_JAPAN, ID_AUSTRALIA, ID_SOUTH_AFRICA,
		ID_THAILAND, ID_HONG_KONG, ID_IRELAND,
	};
	
	/**
	 * Returns whether the id is one of nineteen fixed ids. The set is built on the first call and
	 * reused, so later calls cost one hash lookup. A null or unknown id gives false, because the
	 * set holds no null.
	 */
	public static boolean isForecaEuropeanRadarCountry (String countryGeoId) {
		if (ourEuropeanForecaRadarCountries == null) {
			// ID_UK, ID_WALES, ID_SCOTLAND, ID_NORTHERN_IRELAND and ID_ENGLAND are each listed, so
			// any of the five passes on its own; for example, ID_SCOTLAND gives true without ID_UK
			// being involved.
			ourEuropeanForecaRadarCountries = new HashSet(Arrays.asList(
					new String [] {
							ID_UK,
							ID_WALES, ID_SCOTLAND, ID_NORTHERN_IRELAND, ID_ENGLAND, ID_IRELAND,
							ID_GERMANY, ID_FRANCE, ID_NETHERLANDS, ID_BELGIUM, ID_LUXEMBOURG,
							ID_SPAIN, ID_SWITZERLAND, ID_SLOVENIA, ID_FINLAND, ID_SWEDEN,
							ID_NORWAY, ID_DENMARK, ID_ESTONIA,						
					}
			));
		}
		// The match is on the exact string, so a prefixed value such as "gn:2635167" does not
		// match ID_UK.
		return ourEuropeanForecaRadarCountries.contains(countryGeoId);
	}
	
	/**
	 * Widens the European check with two single-id comparisons, putting the constants first in
	 * equals so that a null argument gives false instead of throwing. For example, ID_JAPAN fails
	 * the set lookup but passes the second test, while ID_ITALY fails all three tests and returns
	 * false.
	 */
	public static boolean isForecaRadarCountry (String countryGeoId) {
		return isForecaEuropeanRadarCountry(countryGeoId) || ID_JAPAN.equals(countryGeoId) || ID_AUSTRALIA.equals(countryGeoId);
	}

	/**
	 * Embedded JSON for Oxford, parsed at class load. Its path lists ID_UK, ID_ENGLAND and
	 * ID_OXFORD in that order, ending with the location's own id.
	 */
	private static final String OXFORD_INFO_STRING =
            "        {\n" +
                    "                \"id\": \"gn:2640729\",\n" +
                    "                \"name\": \"Oxford\",\n" +
                    "                \"path\": \"2635167/6269131/2640729\",\n" +
                    "                \"latitude\": \"51.75\",\n" +
                    "                \"longitude\": \"-1.26\",\n" +
                    "                \"e_time_zone\": \"01:00\",\n" +
                    "                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n" +
                    "                \"icao\": \"EGTK\",\n" +
                    "                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n" +
                    "            }\n" +
                    "        }";

    /**
     * This is null until the static block below runs, and since it is not final, any other code
     * can reassign it.
     */
    public static LocationInfo OXFORD_INFO;

	/**
	 * Embedded JSON for Saint Petersburg, including a landscapes list. Its id matches ID_SPB, and
	 * its path starts with ID_GN_RUSSIA and ends with ID_SPB. The v field appears in only some of
	 * the landscape entries.
	 */
	private static final String SPB_INFO_STRING =

    "{\n" +
    "      \"e_time_zone\" : \"03:00\",\n" +
    "      \"icao_name\" : \"ST PETERSBURG\",\n" +
    "      \"landscapes\" : {\n" +
    "         \"l\" : [\n" +
    "            {\n" +
    "               \"name\" : \"Стрелка Васильевского Острова\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"1865\",\n" +
    "               \"v\" : \"2\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"name\" : \"Petropavlovka\",\n" +
    "               \"v\" : \"4\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"358\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"2246\",\n" +
    "               \"v\" : \"3\",\n" +
    "               \"name\" : \"Спас на Крови 2\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"938\",\n" +
    "               \"v\" : \"3\",\n" +
    "               \"name\" : \"Aurora\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"v\" : \"4\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"939\",\n" +
    "               \"name\" : \"Bronze horseman\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"name\" : \"Разведённый Дворцовый мост\",\n" +
    "               \"v\" : \"2\",\n" +
    "               \"id\" : \"1907\",\n" +
    "               \"geoname_id\" : \"498817\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"name\" : \"Дом компании «Зингер» (Дом Книги)\",\n" +
    "               \"id\" : \"2113\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"v\" : \"6\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"id\" : \"356\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"v\" : \"3\",\n" +
    "               \"name\" : \"Hermitage\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"id\" : \"361\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"name\" : \"St. Isaac's Cathedral Square\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"360\",\n" +
    "               \"name\" : \"Saint Isaac's Cathedral\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"id\" : \"359\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"name\" : \"Savior on Blood\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"id\" : \"547\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"name\" : \"Fontanka\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"357\",\n" +
    "               \"name\" : \"Kunstkamera\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"name\" : \"Catherine_II\",\n" +
    "               \"id\" : \"354\",\n" +
    "               \"geoname_id\" : \"498817\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"name\" : \"Памятник Николаю I\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"id\" : \"1900\",\n" +
    "               \"v\" : \"2\"\n" +
    "            },\n" +
    "            {\n" +
    "               \"v\" : \"2\",\n" +
    "               \"id\" : \"2350\",\n" +
    "               \"geoname_id\" : \"498817\",\n" +
    "               \"name\" : \"Смольный собор\"\n" +
    "            }\n" +
    "         ]\n" +
    "      },\n" +
    "      \"id\" : \"498817\",\n" +
    "      \"longitude\" : \"30.31\",\n" +
    "      \"elevation\" : \"11\",\n" +
    "      \"path\" : \"2017370/536203/498817\",\n" +
    "      \"icao_distance\" : \"15.6408\",\n" +
    "      \"country_name\" : \"Russia\",\n" +
    "      \"p\" : \"5028000\",\n" +
    "      \"icao_id\" : \"ULLI\",\n" +
    "      \"feature_code\" : \"PPLA\",\n" +
    "      \"latitude\" : \"59.94\",\n" +
    "      \"e_digest\" : \"d67698af2b6f11747adf4fb4bb97d632_03:00\",\n" +
    "      \"season_map\" : \"03.01:naked/05.01:spring/06.01:summer/10.01:autumn/10.29:naked/12.01:winter\",\n" +
    "      \"name\" : \"Saint Petersburg\"\n" +
    "}";

	/**
	 * Filled from SPB_INFO_STRING in the static block below, in the same way as OXFORD_INFO.
	 */
	public static LocationInfo SPB_INFO;

	static {
        // Runs after every static field above is set, parsing each embedded string into a new
        // ServerLocationInfo and then wrapping it in a LocationInfo. Any unchecked exception
        // thrown here would abort initialization of this class.
        JSONObject object = JsonUtil.parseObject(OXFORD_INFO_STRING);
        ServerLocationInfo serverInfo = new ServerLocationInfo();
        serverInfo.readJson(object);
		OXFORD_INFO = new LocationInfo(serverInfo);

        // A new ServerLocationInfo is created here, so the object already wrapped in OXFORD_INFO
        // is not read into a second time.
        object = JsonUtil.parseObject(SPB_INFO_STRING);
        serverInfo = new ServerLocationInfo();
        serverInfo.readJson(object);
        SPB_INFO = new LocationInfo(serverInfo);
    }

}
