/*
 * Shows the static star field and hosts the shooting-star box. A StarSheet draws the stars, and
 * its opacity follows the sun's altitude from the sky model and the mist cover at the box bottom.
 * Sky changes trigger a full update when everything or the mist changes, and only a light update
 * when the stage light changes; both are skipped while the content is hidden. Layout expands the
 * children and sizes the sheet, which is placed at the box bottom.
 */
package yo.lib.yogl.stage.sky.star;

import app.color.ColorAlpha;
import app.runtime.DeviceConfig;
import app.runtime.event.ValueEvent;

import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;

public class StarBox extends SkyPartBox {

/**
 * Sun altitudes in degrees: at or below -15 the stars are at full strength, and at or above 1 they
 * are gone.
 */
private static final float STRONG_VISIBLE_SUN_ELEVATION = -15;
private static final float INVISIBLE_SUN_ELEVATION = 1;

private float myAlpha = 1;
private ColorAlpha myTempAlphaColor = new ColorAlpha();

private StarSheet mySheet;

/// shooting star sub-box
public ShootingStarBox shootingBox;

public StarBox(Sky sky) {
	super(sky);
	mySheet = new StarSheet();
	mySheet.setTexture(sky.getYoStage().getTextureController().starTextureTask.getTexture());
	mySky.getModel();
	// Low-end devices get half as many stars per area.
	if (DeviceConfig.isLowEnd) {
		mySheet.setDensity(0.5f);
	}
	// The sheet starts hidden; update() shows it once alpha is known.
	mySheet.setVisible(false);
	mySheet.setEnabled(isContentVisible());
	mySheet.play = isPlay();
	addChild(mySheet);

	shootingBox = new ShootingStarBox(mySky);
	addChild(shootingBox);
}

@Override
protected void doContentPlay(boolean value) {
	mySheet.play = value;
}

@Override
protected void doContentVisible(boolean value) {
	mySheet.setEnabled(value);
	if (value) update();
}

@Override
protected void doDispose() {
	super.doDispose();
	mySheet.dispose();
}

@Override
protected void doLayout() {
	layoutExpandChildren();
	// The sheet's stars use negative y, so placing its origin at the bottom puts them inside the
	// box.
	mySheet.setY(getHeight());
	mySheet.setSize((int)getWidth(), (int)getHeight());
}

@Override
protected void doSkyChange(ValueEvent e) {
	if (!isContentVisible()) return;
	SkyModelDelta delta = (SkyModelDelta)e.value;
	if (delta.all || delta.mist) {
		update();
	}
	else {
		YoStageModelDelta stageDelta = delta.stageDelta;
		if (stageDelta != null && stageDelta.light) {
			updateLight();
		}
	}
}

private float findAlpha() {
	// Linear ramp between the two elevations: at -7, a = 8 and alpha = 8 / 16 = 0.5.
	float sunElevation = (float)getSkyModel().stageModel.getAstro().sunMoonState.sunCoord.altitude;
	if (sunElevation >= INVISIBLE_SUN_ELEVATION) {
		return 0;
	}
	if (sunElevation <= STRONG_VISIBLE_SUN_ELEVATION) {
		return 1;
	}
	float a = 1 - sunElevation;
	return 1 * 1 / (INVISIBLE_SUN_ELEVATION - STRONG_VISIBLE_SUN_ELEVATION) * a; 
}

private void update() {
	// Cloud cover hides only the sheet and skips the alpha and light work.
	boolean covered = getSkyModel().isCoveredWithClouds();
	boolean visible = (!covered);
	if (!visible) {
		mySheet.setVisible(visible);
		return;
	}
	updateAlpha();
	visible = (myAlpha > 0);
	mySheet.setVisible(visible);
	shootingBox.setVisible(visible);
	if (!visible) return;
	updateLight();
}

private void updateAlpha() {
	myAlpha = findAlpha();
}

private void updateLight() {
	float y = getHeight();
	// Height is NaN before layout, so there is no mist point to sample yet.
	if (Float.isNaN(y)) return;
	ColorAlpha ca = getSkyModel().getMistCover().getAlphaColorForY(y, myTempAlphaColor);
	// For example, sun alpha 0.5 and mist alpha 0.4 give 0.5 * 0.6 = 0.3.
	mySheet.setAlpha(myAlpha * (1 - ca.alpha));
}

}
