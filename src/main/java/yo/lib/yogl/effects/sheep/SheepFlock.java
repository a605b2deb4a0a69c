/*
 * Moves a flock of sheep over a polygon area and lights them. A pivot rectangle drifts from one
 * random point in the area to the next on each stage tick. Each sheep picks its own targets inside
 * that rectangle. actorFactory and projector must be set before saturate, which creates the sheep,
 * starts the flock moving and applies the first light. Stage-model light changes recolour all
 * sheep, and dispose unsubscribes and disposes every sheep.
 */
package yo.lib.yogl.effects.sheep;

import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.Point2;
import app.display.Rectangle;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.Smoother;

import java.util.ArrayList;

import rs.lib.util.MathUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class SheepFlock {
	
	public interface ActorFactory {
		public Sheep create();
	}
	
	private EventListener onStageModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			ValueEvent ve = (ValueEvent)e;
			YoStageModelDelta delta = (YoStageModelDelta) ve.value;
			if(delta.all || delta.light) {
				reflectLight();
			}
		}
	};
	
	/**
	 * The elapsed time times the speed gives the distance for this tick. _dtp is that distance as
	 * a fraction of the step. For example, a step of dx 60, dy 80 (length 100) at speed 0.001 with
	 * deltaMs 16 moves the pivot x by 0.0096.
	 */
	private EventListener tick = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			YoStageModel ms = myLandscape.getStageModel();
			float dt = ms.ticker.deltaMs*mySpeed;
			float _dtp = dt/myStepLength;
			myStepProgress += dt;
			if(myStepProgress > myStepLength) {
				onStepFinish();
			}
			else {
				myPivotRect.x += myStepDx*_dtp;
				myPivotRect.y += myStepDy*_dtp;
			}
		}
	};
	
	/**
	 * Scale between outline coordinates and the coordinates the flock moves in. Speeds, the pivot
	 * size and random points are multiplied by it.
	 */
	public float vectorScale = 1;
	public ActorFactory actorFactory;
	public Smoother projector;
	private ArrayList<Sheep> mySheeps = new ArrayList<Sheep>();
	private Rectangle myPivotRect = new Rectangle();
	private Landscape myLandscape;
	private DisplayContainer myContainer;
	private float[] lightColor = ColorMatrix.identityMatrix();
	private SheepArea myArea;
	
	private float mySpeed, myStepLength, myStepDx, myStepDy, myStepProgress;

	public SheepFlock(Landscape landscape, DisplayContainer container, SheepArea area) {
		myLandscape = landscape;
		myContainer = container;
		myArea = area;
		
		landscape.getStageModel().onChange.add(onStageModelChange);
		landscape.getStageModel().ticker.onTick.add(tick);
	}
	
	private Sheep createActor() {
		return actorFactory.create();
	}

	private void onStepFinish() {
		mySpeed = 0;
		myStepProgress = 0;
		myStepLength = 0;
		startNextStep();
	}

	/**
	 * Samples the model's colour at the z projected from the pivot centre. It derives smoothAlfa
	 * from the sun altitude, then passes the same matrix to every sheep.
	 */
	private void reflectLight() {
		
		Rectangle rect = myPivotRect;
		float y = rect.y+rect.height/2;
		float z = projector.solve(y);
		float[] matrix = lightColor;
		
		YoStageModel model = myLandscape.getStageModel(); 
		model.findColorTransform(matrix, z);
		
		double timeAlfa = model.getAstro().sunMoonState.sunCoord.altitude;
		float smoothAlfa = MathUtils.interpolate((float)timeAlfa, -5, 2, 0, 1);
		
		int n = mySheeps.size();
		for (int i = 0; i < n; i++) {
			Sheep sheep = mySheeps.get(i);
			sheep.updateLight(matrix, smoothAlfa);
		}
	}

	/**
	 * The flock always moves at 0.001 per ms times vectorScale. The new target is copied out of
	 * the shared temporary point before any other random draw can overwrite it.
	 */
	private void startNextStep () {
		Rectangle rect = myPivotRect;
		float oldCenterX = rect.x+rect.width/2;
		float oldCenterY = rect.y+rect.height/2;
		Point2 newCenter = randomisePointInsideArea(null);
		
		Point2 newCenterP = myTargetPoint;
		newCenterP.x = newCenter.x;
		newCenterP.y = newCenter.y;
		mySpeed = 0.001f*vectorScale;
		myStepDx = newCenterP.x-oldCenterX;
		myStepDy = newCenterP.y-oldCenterY;
		myStepLength = (float)Math.sqrt(myStepDx*myStepDx + myStepDy*myStepDy);
		
		myStepProgress = 0;
	}
	
	public void dispose() {
		int n = mySheeps.size();
		for (int i = 0; i < n; i++) {
			Sheep sheep = mySheeps.get(i);
			sheep.dispose();
		}
		mySheeps.clear();
		YoStageModel model = myLandscape.getStageModel();
		model.onChange.remove(onStageModelChange);
		model.ticker.onTick.remove(tick);
		myLandscape = null;
	}
	
	public SheepArea getArea() { return myArea; }
	public Rectangle getPivotRect() { return myPivotRect; }

	private Point2 myTempPoint1 = new Point2();
	private Rectangle myTempRect = new Rectangle();
	private Point2 myTargetPoint = new Point2();
	/**
	 * With a null rectangle, it draws from the outline bounds scaled by vectorScale. For example,
	 * bounds x 10 and width 50 at scale 2 give x 20 and width 100. Up to 10 random points are
	 * checked against the unscaled outline, and after 10 misses the rectangle centre is used. The
	 * returned point is shared, so callers must copy it before calling again.
	 */
	public Point2 randomisePointInsideArea (Rectangle inRect) {
		Rectangle rect = myArea.outline.getBounds();
		if(inRect == null) {
			inRect = myTempRect;
			inRect.x = rect.x*vectorScale;
			inRect.y = rect.y*vectorScale;
			inRect.width = rect.width*vectorScale;
			inRect.height = rect.height*vectorScale;
		}
		Point2 p = myTempPoint1;
		int containedAttempts;
		for(containedAttempts=0; containedAttempts<10; containedAttempts++) {
			p.x = (float)(inRect.x + inRect.width*Math.random());
			p.y = (float)(inRect.y + inRect.height*Math.random());
			if(myArea.outline.contains(p.x/vectorScale, p.y/vectorScale)) break;
		}
		if(containedAttempts == 10) {
			p.x = inRect.x+inRect.width/2;
			p.y = inRect.y+inRect.height/2;
		}
		return p;
	}

	/**
	 * Throws if sheep already exist. Centres a square pivot of 100 times vectorScale on a random
	 * area point, then places each new sheep at a random point inside it. Each sheep's y is
	 * projected to z before the sheep is started.
	 */
	public void saturate (int numSheeps) {
		if(mySheeps.size() != 0) throw new Error("Sheep.saturate() called for the second time");
		Point2 rp = randomisePointInsideArea(null);
		Rectangle pr = myPivotRect;
		pr.width = vectorScale*100;
		pr.height = vectorScale*100;
		pr.x = rp.x-pr.width/2;
		pr.y = rp.y-pr.height/2;
		for(int i=0; i<numSheeps; i++) {
			Sheep sheep = createActor();
			myContainer.addChild(sheep);
			mySheeps.add(sheep);
			
			Point2 p = randomisePointInsideArea(myPivotRect);
			
			sheep.setScreenX(p.x);
			float z = sheep.getProjector().solve(p.y);
			sheep.setZ(z);
			sheep.updateZOrder();
			sheep.start();
		}
		// Darkens one random sheep before reflectLight, so its colour is used in the first light
		// pass.
		int ri = (int)(mySheeps.size()*Math.random());
		Sheep sheep = mySheeps.get(ri);
		sheep.color = 0x555555;
		startNextStep();
		reflectLight();
	}

}
