/*
 * Sets up the river's water surface. When the water is initialised, the bounds are scaled by the
 * vector scale and a perspective wave sheet is built from the shared noise texture. A separate
 * moon wave sheet is added only when moon waves are shown. The base class calls the update hooks
 * to set wave density and amplitude from wind speed and temperature.
 */
package scenery.landscape;

import app.display.BaseTexture;
import app.display.Rectangle;
import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;
import rs.lib.util.MathUtils;
import yo.lib.yogl.effects.water.WaveSheet;
import yo.lib.yogl.effects.water.WindToWaterColorInterpolatorForRiver;
import yo.lib.yogl.stage.landscape.parts.ClassicWaterPart;

public class RiverPart extends ClassicWaterPart {
	


	private FloatInterpolator waveCurve;
	/**
	 * Given in vector units and never changed; doInitWater scales a copy.
	 */
	private static final Rectangle bounds;
	
	
	static {
		bounds = new Rectangle(0, -2, 415, 65 );
	}
	


	public RiverPart() {
		super("river/waterPart_mc", null);
		// Maps absolute wind speed to wave density through the keyframes at 0, 8 and 15.
		waveCurve = new FloatInterpolator(new KeyFrame[] {
			new KeyFrame(0f, 0.002f),
			new KeyFrame(8f, 0.008f),
			new KeyFrame(15f, 0.001f),
		});
		setWindToWaterColorInterpolator(new WindToWaterColorInterpolatorForRiver());
	}
	
	
	protected void doAttach() {
		super.doAttach();
	}
	
	
	protected void doDetach() {
		super.doDetach();
	}
	
	
	protected void doInitWater() {
		float sc = getVectorScale();
		// For example, with scale 2 the bounds become x 0, y -4, width 830, height 130.
		Rectangle b = new Rectangle(bounds.x * sc, bounds.y * sc, bounds.width * sc, bounds.height * sc);
		myWater.setBounds(b);

		
		setDistanceRange(1000f, 2000f);

		
		BaseTexture noiseTexture = myLandscape.getYoStage().getTextureController().waveTextureTask.getTexture();
		WaveSheet ws = new WaveSheet(noiseTexture);
		myWater.setWaveSheet(ws);
		float sc2d = sc;
		// The wave sheet's identity scale is 1.5 times the 2D vector scale.
		float threeDScale = sc2d * 1.5f;
		ws.setWaveIdentityScale(threeDScale);
		ws.periodMs = 800f;
		ws.waveShiftXDiameter = 120f;
		ws.setFocalLength(120f);
		// Eye height, x position and front screen width scale with the vector scale, while the
		// focal length and z depths do not.
		ws.setEyeY(140f * sc);
		ws.setX(230f * sc);
		ws.setFrontScreenWidth(150f * sc);
		ws.setFrontZ(100f);
		ws.setBackZ(420f);
		
		if(myShowMoonWaves){
			// The moon sheet is derived from the main sheet and then narrowed in width and wave
			// shift.
			WaveSheet mws = createMoonWaveSheetFromSource(ws);
			mws.setFrontScreenWidth(20 * sc);
			mws.setBackZ(420f);
			mws.waveShiftXDiameter = 20f;
			myWater.setMoonWaveSheet(mws);
		}
	}


	protected void doUpdateMoonWaveSheet(WaveSheet ws) {
		float windSpeed = stageModel.getWindSpeed2d();
		// Squaring first means amplitude rises slowly at low wind.
		float windSpeedSquared = windSpeed * windSpeed;
		
		// The input range is 0 to 400, which is 20 squared. So a wind of 10 gives 100, a quarter
		// of that range, with 0.4 to 0.7 as the output range.
		float amplitude = MathUtils.interpolate(windSpeedSquared, 0f, (float)Math.pow(20.0, 2.0), 0.4f, 0.7f);
		
		float density = 0.003f;
		isNoWaveTemperature();
		
		ws.setDensity(density);
		ws.setAmplitude(amplitude);

	}


	protected void doUpdateWaveSheet() {
		float windSpeed = stageModel.getWindSpeed2d();
		float a = Math.abs(windSpeed);
		Object val = waveCurve.get(a);
		float density = ((Float)val).floatValue();
		density = 0.0025000002f;
		// At a temperature that allows no waves, density is zero, so the main sheet shows no
		// waves.
		if(isNoWaveTemperature()){
			density = 0;
		}
		
		WaveSheet ws = myWater.getWaveSheet();
		ws.setDensity(density);
		float amplitude = 0.5f;
		ws.setAmplitude(amplitude);
		
	}
	
}
