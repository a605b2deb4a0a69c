/*
 * Animates the fir forest. One Fir is built per named content child when the part attaches, and
 * the part subscribes to the landscape's shared wind model. Wind changes reach the firs through a
 * WindChangeListener that calls updateWind. Stage changes to weather or light recolour them
 * through updateLight. The firs list exists only between attach and detach.
 */
package scenery.landscape;

import java.util.ArrayList;

import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.runtime.event.EventListener;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.effects.fir.Fir;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class FirForestPart extends LandscapePart {

	private static final String[] firNames = new String[]{"treeSmall", "treeMedium", "treeBig"};
	private ArrayList<Fir> firs;
	/**
	 * Kept in a field so that doDetach can remove the same instance it added.
	 */
	private EventListener windListener = new WindChangeListener(this);

	/**
	 * The three colour matrices are filled in place on each updateLight call rather than allocated
	 * anew.
	 */
	float[] baseColors = ColorMatrix.identityMatrix();

	float[] lightColors = ColorMatrix.identityMatrix();

	float[] snowColors = ColorMatrix.identityMatrix();

	public FirForestPart() {
		super("firs");
	}

	/**
	 * Pushes the wind model's current speed to every fir. The firs list must be non-null, so this
	 * only works while the part is attached.
	 */
	final void updateWind() {
		ValleyLandscape l = (ValleyLandscape)getLandscape();
		DynamicWindModel wm = l.getWindModel();
		int n = firs.size();
		for(int i=0;i<n;i++){
			Fir fir = firs.get(i);
			fir.setWindSpeedMs(wm.getSpeed());
		}
	}

	@Override
	protected void doAttach() {
		firs = new ArrayList<Fir>();

		// Winter is fixed at attach time, so a season change needs a re-attach to take effect.
		boolean isWinter = stageModel.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER);
		
		for(int i=0;i<firNames.length;i++){
			String barkName = firNames[i];
			DisplayContainer barkMask = (DisplayContainer)getContentContainer().getChildByName(barkName);
			Fir fir = new Fir(barkMask, getLandscape().getStageModel().ticker, isWinter, stageModel.newYearMonitor);
			firs.add(fir);
			fir.setPlay(isPlay());
		}
		// Firs must exist before lighting and wind are applied. The wind is pushed once here
		// because the listener fires only on later changes.
		updateLight();
		
		ValleyLandscape l = (ValleyLandscape)getLandscape();
		DynamicWindModel wm = l.getWindModel();
		wm.onChange.add(windListener);


		updateWind();
	}

	@Override
	protected void doDetach() {
		ValleyLandscape l = (ValleyLandscape)getLandscape();
		DynamicWindModel wm = l.getWindModel();
		// Unsubscribes before disposing, so that no wind event reaches disposed or null firs.
		wm.onChange.remove(windListener);
		
		int n = firs.size();
		for(int i=0;i<n;i++){
			Fir fir = firs.get(i);
			fir.dispose();
		}
		firs = null;
	}

	@Override
	protected void doPlay(boolean value) {
		int n = firs.size();
		for(int i=0;i<n;i++){
			Fir fir = firs.get(i);
			fir.setPlay(value);
		}
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Only full, weather or light changes affect fir colours, and other deltas are ignored.
		if(delta.all
		   ||
		   delta.weather
		   ||
		   delta.light
		){
			updateLight();
		}
	}
	
	private void updateLight(){
		stageModel.findColorTransform(baseColors,50);
		stageModel.findColorTransform(lightColors,50,"light");
		stageModel.findColorTransform(snowColors,50,"snow");
		
		// Every fir gets the same three matrices and darkness flag.
		boolean isDark = stageModel.light.isDarkForHuman();
		int n = firs.size();
		for(int i=0;i<n;i++){
			Fir fir = firs.get(i);
			fir.updateLight(baseColors, snowColors, lightColors, isDark);
		}
	}

}
