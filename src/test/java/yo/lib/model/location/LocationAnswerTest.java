/*
 * Reads location-server JSON nodes into ServerLocationInfo. The tests check the id, time zone,
 * position, ICAO code, season map and completeness, the default seasons for a place that sends
 * none, and the refusal of a node without coordinates.
 */
package yo.lib.model.location;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import yo.lib.model.location.climate.SeasonMap;

/**
 * The location server's answer about a place ("l" node) read into the place's info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationAnswerTest {

	@Test
	public void answerGivesPlaceZoneAndSeasons() throws Exception {
		ServerLocationInfo info = new ServerLocationInfo(new JSONObject("{\"id\":\"1275339\",\"name\":\"Mumbai\","
				+ "\"path\":\"India, Maharashtra\",\"latitude\":\"19.07283\",\"longitude\":\"72.88261\","
				+ "\"e_time_zone\":\"+05:30\",\"season_map\":\"summer\",\"icao_id\":\"VABB\"}"));
		// The bare "1275339" gains a "gn:" prefix.
		assertEquals("gn:1275339", info.getId());
		// "+05:30" becomes hours: 5 + 30 / 60 = 5.5.
		assertEquals(5.5f, info.getTimeZone(), 0.001f);
		assertEquals(72.88261, info.getEarthPosition().getLongitude(), 0.0001);
		assertEquals("VABB", info.getIcao());
		// A season_map of "summer" gives a sequence of one season.
		assertEquals(1, info.getSeasonMap().getSequence().size());
		assertFalse(info.isDistrict());
		assertTrue(info.isComplete());
	}

	@Test
	public void placeWithoutSeasonsGetsTheDefaultOfItsHemisphere() throws Exception {
		ServerLocationInfo south = new ServerLocationInfo(new JSONObject("{\"id\":\"2147714\",\"name\":\"Sydney\","
				+ "\"latitude\":\"-33.86785\",\"longitude\":\"151.20732\",\"e_time_zone\":\"+10:00\"}"));
		// No season_map is sent; the latitude of -33.87 is southern.
		SeasonMap seasons = south.getSeasonMap();
		assertEquals(4, seasons.getSequence().size());
		// The default sequence has four seasons, starting with autumn for this southern place.
		assertEquals(SeasonMap.SEASON_AUTUMN, seasons.getSequence().get(0).seasonId);
	}

	@Test
	public void answerWithoutCoordinatesIsRefused() throws Exception {
		// The no-argument constructor is used so that readServerNode's return value can be
		// checked.
		ServerLocationInfo info = new ServerLocationInfo();
		// Id and name alone, with no latitude or longitude, give false.
		assertFalse(info.readServerNode(new JSONObject("{\"id\":\"1\",\"name\":\"Nowhere\"}")));
		assertFalse(info.isComplete());
	}
}
