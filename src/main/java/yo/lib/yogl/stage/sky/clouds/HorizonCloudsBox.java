/*
 * Draws a band of clouds at the bottom of the sky whose height and opacity grow with cloud cover.
 * Cover is blended between the current and next cloud states by the transition phase, and the band
 * fades from transparent at its top to the cover opacity at its bottom. Any sky model change
 * triggers a relayout.
 */
package yo.lib.yogl.stage.sky.clouds;

import app.display.Quad;
import app.runtime.event.ValueEvent;

import yo.lib.model.weather.model.part.WeatherSky;
import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;

/**
 * A band of clouds along the horizon, in the overcast colour; the cloudier the sky, the higher
 * and more opaque it is.
 */
public class HorizonCloudsBox extends SkyPartBox {
	private final Quad myBand;

	public HorizonCloudsBox(Sky sky) {
		super(sky);
		myBand = new Quad();
		myBand.name = "horizonClouds";
		addChild(myBand);
	}

	static float findCover(String clouds) {
		// Null or unknown cloud values count as no cover.
		if (clouds == null) return 0;
		switch (clouds) {
			case "fair": return 0.1f;
			case "partlyCloudy": return 0.3f;
			case "mostlyCloudy": return 0.6f;
			case "overcast": return 1;
			default: return 0;
		}
	}

	@Override
	protected void doSkyChange(ValueEvent e) {
		// Every sky change relayouts the band; the cover and colour are only computed in
		// doLayout().
		invalidate();
	}

	@Override
	protected void doLayout() {
		if (Float.isNaN(myWidth) || Float.isNaN(myHeight)) return;
		WeatherSky sky = getStageModel().momentModel.weather.sky;
		float phase = sky.getCloudsTransitionPhase();
		// For example, partlyCloudy (0.3) going to overcast (1) at phase 0.5 gives 0.65.
		float cover = findCover(sky.clouds.getValue()) * (1 - phase) + findCover(sky.cloudsNext.getValue()) * phase;
		myBand.setVisible(cover > 0);
		// With no cover the band is hidden and its size, place and colour are left as they were.
		if (cover == 0) return;
		// The band reaches at most a quarter of the box height; for height 400 and cover 0.65 it
		// is 65 pixels.
		float h = myHeight * 0.25f * cover;
		myBand.setSize(myWidth, h);
		// The band's bottom edge sits on the bottom of the box.
		myBand.setY(myHeight - h);
		int color = getSkyModel().getOvercastBackground();
		// Vertices 0 and 1 are fully transparent and 2 and 3 take the cover as alpha, so opacity
		// rises towards the horizon.
		myBand.setVertexColor(0, color, 0);
		myBand.setVertexColor(1, color, 0);
		myBand.setVertexColor(2, color, cover);
		myBand.setVertexColor(3, color, cover);
	}
}
