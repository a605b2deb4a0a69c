/*
 * Spawns heart symbols at a man's head and animates them drifting upward while they grow, fading
 * each out above a fixed height and then removing it from the man's container. start() reads the
 * head bone's vertical translation as the base height, spawns one heart and arms a 1500-unit
 * countdown. tick() then moves every live heart, counts the timer down and spawns another heart
 * when it runs out. tick() does nothing until start() has been called.
 */
package yo.lib.yogl.town.man;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;

public class ManHeartsController {
	private Man myMan;
    private float myBaseY;
    private ArrayList<DisplayObject> myHearts = new ArrayList<DisplayObject>();
    private boolean myIsRunning = false;
    /**
     * A value of -1 means no spawn is pending, and tick() only counts down while it differs from
     * -1.
     */
    private float mySpawnTimer = -1;
    private float myYSpeed = 1, myScaleSpeed = 1;
	
	public ManHeartsController(Man man) {
		myMan = man;
		// Upward speed scales with the landscape vector scale, so hearts cover the same share of
		// the scene at any scale.
		myYSpeed = 0.01f * myMan.getLandscape().getVectorScale() * 1.5f;
		myScaleSpeed = 0.00005f;
	}
	
	private void scheduleNextSpawn() {
		mySpawnTimer = 1500;
	}
	
	private void spawn() {
		float vectorScale = myMan.getLandscape().getVectorScale();

		TexturedQuad heart = (TexturedQuad) myMan.getLandscape().getYoStage().getTextureController().landscapeShareTask.getLibrary().createSymbolInstance("Heart");
		
		heart.setPivotX(heart.getWidth() / 2);
		
		float speechBubbleScale = 0.8f * vectorScale;
		heart.setScaleX(speechBubbleScale);
		heart.setScaleY(speechBubbleScale);
		
		myMan.getContainer().addChild(heart);

		myHearts.add(heart);
		
		heart.setAlpha(RandomUtils.randomFloat(0.5f, 1));
		
		// Horizontal jitter is up to 4 vector units either side, and each heart starts 4 units
		// above the head's base height.
		heart.setX(RandomUtils.randomFloat(-4, 4) * vectorScale);
		float y = myBaseY;
		heart.setY(y - 4 * vectorScale);
	}
	
	public void start() {
		DisplayContainer headImage = (DisplayContainer)myMan.getBody().getCurrentArmature().findBone("Head").getDisplay();
		float[] ct = headImage.getCustomTransform();
		// translation y of the head transform
        myBaseY = ct[5];
        
		myIsRunning = true;
		scheduleNextSpawn();
		spawn();
	}
	
	public void tick(float deltaTime) {
		if (!myIsRunning) return;
		
		float vectorScale = myMan.getLandscape().getVectorScale();
		
		// size is cached, so a removal must decrement both i and size, or the element after the
		// removed one would be skipped.
		for(int i = 0, size = myHearts.size(); i < size; i++) {
			DisplayObject heart = myHearts.get(i);
			
			float y = heart.getY();
			y-=myYSpeed * deltaTime;
			heart.setY(y);
			
			float scale = heart.getScaleX();
			scale+=myScaleSpeed * deltaTime;
			heart.setScaleX(scale);
			heart.setScaleY(scale);
			
			float alpha = 1;
			// Example with vectorScale 1: finalY is base-40 and the fade length is 20, so a heart
			// at base-50 gets alpha (20-10)/20 = 0.5, and below base-60 alpha turns negative and
			// the heart is removed; above finalY alpha is reset to 1, replacing the random alpha
			// from spawn().
			float finalY = myBaseY - 40 * vectorScale;
			if (y < finalY) {
				float breathPhaseLength = 20 * vectorScale;
				alpha = (breathPhaseLength - (finalY - y)) / breathPhaseLength;
			}
			if (alpha < 0) {
				myHearts.remove(i);
				i--;
				size--;
				myMan.getContainer().removeChild(heart);
				alpha = 0;
			}
			heart.setAlpha(alpha);
		}
		
		if (mySpawnTimer != -1) {
			mySpawnTimer-=deltaTime;
			if (mySpawnTimer < 0) {
				spawn();	
				mySpawnTimer = -1;
				// Rearming after every spawn yields one new heart per 1500 time units while
				// running.
				scheduleNextSpawn();
			}
		}
	}
	
	public void dispose() {
	}

}
