/*
 * Shows a snow layer whenever the stage model reports snow or hail, built from the current weather
 * and light. When content first becomes visible, doContentVisible creates one SnowSheet and adds
 * it as a child. Then update() pushes density, mode and wind speed into it, and reflectLight()
 * tints it. doStageChange re-runs update() on full or weather changes and only reflectLight() on
 * light-only changes. doLayout, doContentPlay and doStageChange use mySheet without a null check,
 * so they expect doContentVisible(true) to have run first.
 */
package yo.lib.yogl.stage.cover.snow;

import app.runtime.AppLog;
import app.color.ColorMatrix;
import app.runtime.event.ValueEvent;

import rs.lib.util.GeneralUtils;

import yo.lib.model.YoStyles;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.StagePartBox;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class SnowBox extends StagePartBox {
	private float[] colorTransform;
	private SnowSheet mySheet;

	public SnowBox(YoStage stage) {
		super(stage);
		this.colorTransform = ColorMatrix.identityMatrix();
	}

	/**
	 * A NaN 2D wind speed is logged and replaced by 5, so the sheet always receives a number.
	 */
	private float findSnowWindSpeed() {
		float windSpeed = this.getModel().getWindSpeed2d();
		if(Float.isNaN(windSpeed)) {
			AppLog.error("SnowView.findSnowWindSpeed(), wind speed is unknown.");
			return 5.0F;
		} else {
			return windSpeed;
		}
	}

	private void reflectLight() {
		// findColorTransform fills colorTransform in place. getColorVector returns the sheet's
		// live array, which doRender reads as uColor each frame. So copying indices 0 to 2 here
		// recolors the particles directly and leaves alpha untouched.
		this.getModel().findColorTransform(this.colorTransform, 0.0F, "air_snow");
		float[] snowColorVec = this.mySheet.getColorVector();
		snowColorVec[0] = this.colorTransform[0];
		snowColorVec[1] = this.colorTransform[1];
		snowColorVec[2] = this.colorTransform[2];
	}

	private void update() {
		Precipitation precipitation = this.getModel().momentModel.weather.sky.precipitation;
		// Hail is drawn with the same sheet. Visibility is set before the intensity checks, so any
		// other precipitation just hides the sheet.
		boolean visible = precipitation.isSnow() || precipitation.isHail();
		this.mySheet.setVisible(visible);
		if(visible) {
			String intensity = precipitation.intensity;
			// A null intensity is logged and treated as "regular", while "unknown" on the next
			// check becomes "regular" without a log.
			if(intensity == null) {
				AppLog.error("Snow intensity is missing");
				intensity = "regular";
			}

			if(GeneralUtils.equalsNullSafe(intensity, "unknown")) {
				intensity = "regular";
			}

			// A key missing from SNOW_DENSITIES throws. A key mapped to NaN is logged and falls
			// back to a density of 0.5.
			Float snowDensity = YoStyles.SNOW_DENSITIES.get(intensity);
			if(snowDensity == null) {
				throw new RuntimeException("Unexpected intensiy, intensity=" + intensity);
			}
			if(Float.isNaN(snowDensity.floatValue())) {
				AppLog.error("SnowBox.update(), invalid intensity. intensity = \"" + intensity + "\"");
				snowDensity = 0.5F;
			}

			this.mySheet.setDensity(snowDensity.floatValue());
			this.mySheet.setMode(precipitation.mode);
			this.mySheet.setWindSpeedMs(this.findSnowWindSpeed());
			this.reflectLight();
		}
	}

	@Override
	protected void doContentPlay(boolean play) {
		this.mySheet.setPlay(play);
	}

	@Override
	protected void doContentVisible(boolean value) {
		if(!value) {
			this.mySheet.setEnabled(false);
		} else {
			if(this.mySheet == null) {
				// The sheet is created only once. It starts hidden, and update() below decides
				// visibility; it also picks up the current play flag.
				this.mySheet = new SnowSheet(this.myYoStage.getTextureController().snowTextureTask.getTexture());
				this.mySheet.setVisible(false);
				this.mySheet.setEnabled(this.isContentVisible());
				this.mySheet.setPlay(this.myIsContentPlay);
				this.addChild(this.mySheet);
			}

			this.update();
			this.mySheet.setEnabled(true);
		}

	}

	@Override
	protected void doDispose() {
		// The sheet is disposed only if it is not already disposed. Its reference is then dropped,
		// so a later doContentVisible(true) would build a new one.
		if(this.mySheet != null) {
			if(!this.mySheet.isDisposed()) {
				this.mySheet.dispose();
			}

			this.mySheet = null;
		}

	}

	@Override
	protected void doLayout() {
		this.mySheet.setSize((int)this.getWidth(), (int)this.getHeight());
		this.mySheet.setX(this.getWidth() / 2.0F);
		this.mySheet.setY(this.getHeight() / 2.0F);
	}

	@Override
	protected void doStageChange(ValueEvent event) {
		YoStageModelDelta delta = (YoStageModelDelta)event.value;
		// If either all or weather is set, everything is refreshed. A light-only change just
		// re-tints the sheet, and any other delta is ignored.
		if(!delta.all && !delta.weather) {
			if(delta.light) {
				this.reflectLight();
			}
		} else {
			this.update();
		}

	}
}
