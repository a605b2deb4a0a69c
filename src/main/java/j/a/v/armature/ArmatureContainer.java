/*
 * Holds DragonBones armatures keyed by name and shows one of them, the current armature, inside
 * the given display container. Armatures are built through the factory the first time they are
 * requested, and a stored time scale is applied to each one added. Two flags govern playback. The
 * play flag lets advanceTime move the current armature on. The running flag starts and stops the
 * stored animation name, and replays it when armatures are switched.
 */
package j.a.v.armature;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import java.util.HashMap;
import java.util.Map;

import rs.lib.util.GeneralUtils;
import app.runtime.AppLog;

public class ArmatureContainer {

	protected ArmatureFactory myArmatureFactory;

	protected HashMap<String, Armature> myArmatureMap;
    protected Armature myArmature;

	/**
	 * NaN means no scale has been set yet, so addArmature leaves new armatures at their own scale.
	 */
	private float myTimeScale = Float.NaN;
    private String myAnimationName = null;

	private boolean myIsPlay = false;
	private boolean myIsRunning = false;
    private boolean myIsDisposed = false;

    public DisplayContainer display;

	public ArmatureContainer(DisplayContainer aDisplay)
	{
		myArmatureMap = new HashMap<String, Armature>();
		display = aDisplay;
	}
	
	

	public void addArmature(Armature anArmature)
	{
		// Keyed by the armature's name; an armature with the same name replaces the earlier map
		// entry.
		myArmatureMap.put(anArmature.name, anArmature);
		if (!Float.isNaN(myTimeScale)) {
			anArmature.getAnimation().setTimeScale(myTimeScale);
		}
	}

	/**
	 * Time advances only while the play flag is set, independent of startAnimation().
	 */
	public void advanceTime(float aTime)
	{
		if(!myIsPlay) {
            return;
        }
        if (myArmature != null)
         	myArmature.advanceTime(aTime);
        else{
            AppLog.warn("myArmature is null");
        }
	}

	public Armature buildArmature(String anArmatureName){
		return myArmatureFactory.buildArmature(anArmatureName);
	}
	
	

	public void dispose()
	{	
		selectArmature(null);

		for(Map.Entry<String, Armature> entry : myArmatureMap.entrySet()){
			Armature armature = entry.getValue();
			armature.dispose();
		}
		myArmatureMap = null;
		myIsDisposed = true;
		
	}

	public Armature getCurrentArmature()
	{
		return myArmature;
	}

    public boolean isDisposed() {
		return myIsDisposed;
	}
	
	

	public boolean isPlay()
	{
		return myIsPlay;
	}

	public void removeArmature(String anArmatureName){
		myArmatureMap.remove(anArmatureName);
	}

	/**
	 * On a miss, builds through the factory and caches the result, so repeat requests for a name
	 * reuse the same armature.
	 */
	public Armature requestArmature(String anArmatureName)
	{
		Armature armature = myArmatureMap.get(anArmatureName);
		
		if(armature == null)
		{
			if(myArmatureFactory == null){
				AppLog.error("ArmatureContainer.requestArmature(), Armature missing, no ArmatureFactory, name="+anArmatureName);
				return null;
			}

			armature = buildArmature(anArmatureName);
			addArmature(armature);
		}
		return armature;
	}

	/**
	 * Swaps the shown armature. It detaches the old display and, while running, stops its
	 * animation. It then attaches the requested armature and, while running, plays the stored
	 * animation name on it. A null name only detaches and returns null.
	 */
	public Armature selectArmature(String anArmatureName){

        // Selecting the armature that is already current and shown is a no-op and keeps its animation
        // running.
        if(myArmature != null && GeneralUtils.equalsNullSafe(myArmature.name, anArmatureName)
                && myArmature.getDisplay().parent != null)
            return myArmature;

        if(myArmature != null) {
            DisplayObject d = myArmature.getDisplay();
            if(d.parent != null) display.removeChild(d);
            // Only while running is the old armature stopped and cleared; otherwise it stays in
            // myArmature until replaced below.
            if(myIsRunning) {
                myArmature.getAnimation().stop();
                myArmature = null;
            }
        }

        if(anArmatureName == null) return null;

		Armature armature = requestArmature(anArmatureName);
		DisplayContainer armatureDisplay = armature.getDisplay();
		
		display.addChild(armatureDisplay);

		myArmature = armature;

        if(myIsRunning){
            myArmature.getAnimation().gotoAndPlay(myAnimationName);
        }

        doAfterArmatureChange();

		return armature;
	}


    /**
     * Hook for subclasses, called after a newly selected armature is attached.
     */
    protected void doAfterArmatureChange() {

    }

	public void setAnimationName(String anAnimationName) {
		// Compared by reference. The name is only stored and takes effect at the next
		// startAnimation() or at an armature switch while running.
		if( myAnimationName == anAnimationName) return;
		myAnimationName = anAnimationName;
	}

	public void setPlay(boolean aFlag)
	{
		if(myIsPlay == aFlag )  return;
		myIsPlay = aFlag;
	}

	public void setTimeScale(float aScale)
	{
		// The new scale reaches every cached armature now, and armatures added later through the
		// stored value.
		if(myTimeScale == aScale )  return;

		myTimeScale = aScale;

		for(Map.Entry<String, Armature> entry : myArmatureMap.entrySet()) {
			Armature armature = entry.getValue();
			armature.getAnimation().setTimeScale(aScale);
		}
	}
	
	

	public void startAnimation()
	{
		if(myIsRunning) return;
		// Running is set even when nothing can play yet, so a later selectArmature starts the
		// stored animation.
		myIsRunning = true;

        if(myArmature != null && myAnimationName != null) {
            if(!myArmature.getAnimation().isPlaying())
                myArmature.getAnimation().gotoAndPlay(myAnimationName);
        }
        else {
            AppLog.error("no armature selected or track name is not set, skipped");
        }
	}

	public void stopAnimation()
	{
		if(!myIsRunning) return;

		myIsRunning = false;

        if(myArmature != null && myArmature.getAnimation().isPlaying())
		    myArmature.getAnimation().stop();
	}

}
