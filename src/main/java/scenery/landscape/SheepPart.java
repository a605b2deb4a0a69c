/*
 * Spawns a sheep flock on the land when the part attaches, except in winter. The flock is confined
 * to one of two polygon outlines, picked at random. A smoother built in doStart is handed both to
 * the flock and to each sheep made by the inner factory. Detaching disposes the flock so the part
 * can attach again.
 */
package scenery.landscape;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;
import app.geometry.Polygon;
import app.runtime.AppLog;
import app.runtime.Smoother;
import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.effects.sheep.Sheep;
import yo.lib.yogl.effects.sheep.SheepArea;
import yo.lib.yogl.effects.sheep.SheepFlock;
import yo.lib.yogl.stage.landscape.LandscapePart;

public class SheepPart extends LandscapePart {

	/**
	 * Flat x, y pairs in vector coordinates, so this outline has five vertices.
	 */
	private static final double[] meadowOutline =  
			{619.2, 910.2, 
			570.5, 934.65, 
			438.7, 915.2, 
			552.7, 884.7, 
			609.7, 875.2};

	/**
	 * Three x, y pairs forming a triangle.
	 */
	private static final double[] pastureOutline = 
			{632, 859.5, 
			436.9, 908.25, 
			313.75, 872};

	private SheepFlock flock;

	/**
	 * Created only in doStart. Before that it is null, and the flock and its sheep receive null.
	 */
	private Smoother projector;


	public SheepPart() {
		super("sheep");
	}

	@Override
	protected void doAttach() {
		// A second attach without detaching is logged and ignored, keeping the existing flock.
		if(flock != null){
			AppLog.error("myFlock is not null");
			return;
		}
		
		String seasonId = stageModel.getDay().getSeasonId();
		// Null-safe comparison, so a missing season id still lets sheep appear.
		if(GeneralUtils.equalsNullSafe(seasonId, SeasonMap.SEASON_WINTER)){
			// no sheep for winter
			return;
		}
		
		double[] outline = null;

		// Sheep use the pasture outline with 20% odds and the meadow outline otherwise.
		boolean isPasture = Math.random() < 0.2;
		if(isPasture){
			outline = SheepPart.pastureOutline;
		} else {
			outline = SheepPart.meadowOutline;
		}
		
		Polygon poly = new Polygon(outline);
		
		SheepArea area = new SheepArea();
		area.outline = poly;
		
		DisplayContainer sheepContainer = getContentContainer();
		flock = new SheepFlock(myLandscape, sheepContainer, area);
		SheepFlock.ActorFactory fac = this.new SheepActorFactory();
		flock.actorFactory = fac;
		// The projector is copied here, so a later doStart does not update this flock's reference.
		flock.projector = projector;

		float vs = getVectorScale();
		flock.vectorScale = vs;
		
		// Flock size is random, between 15 and 25 sheep.
		int num = RandomUtils.randomInt(15, 25);
		flock.saturate(num);
		
	}

	@Override
	protected void doDetach() {
		// Safe after a winter attach or an early return, when no flock was made.
		if(flock == null){
			return;
		}
		flock.dispose();
		flock = null;
	}

	@Override
	protected void doReflectParallax() {
		super.doReflectParallax();
	}
	
	@Override
	protected void doStart() {
		float vs = getVectorScale();
		projector = new Smoother();
		// With vector scale 1, the centre is 868, 600, 910 and the radius is 400.
		float radius = 400 * vs;
		projector.setup(868 * vs, 600 * vs, 910 * vs, radius);
		projector.setReferenceValue(radius);
		projector.setEnabled(false);
	}


	
	/**
	 * An inner class, so each sheep reads the current flock and projector fields of the enclosing
	 * part.
	 */
	private class SheepActorFactory implements SheepFlock.ActorFactory{
		
		
		@Override
		public Sheep create() {
			// The built object is assumed to be a TexturedQuad, since the cast fails otherwise.
			DisplayObject dob = buildDobForKey("SheepShape");
			((TexturedQuad)dob).filtering = 1;
			Sheep sheep = new Sheep(flock, myLandscape, dob);
			sheep.setScale(1f);
			sheep.setProjector(projector);
			return sheep;
		}
		
	}
	

}
