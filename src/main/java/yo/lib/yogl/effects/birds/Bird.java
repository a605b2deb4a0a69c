/*
 * Moves one animated bird from a random start to a random finish, steering a persistent heading
 * toward the finish while depth follows progress and sets the sprite scale. start must run before
 * tick: it picks the endpoints and, on the first run only, the speed and heading. Each tick then
 * advances the flapping or gliding animation, the optional sound controller and the position, and
 * hands the bird to the host's onBirdSessionDone once the finish is reached.
 */
package yo.lib.yogl.effects.birds;

import app.color.ColorMatrix;
import app.display.AnimatedSprite;
import app.display.Stage;
import app.runtime.AppLog;

public class Bird {
		
	private BirdHost myHost=null;
	
	private AnimatedSprite myBody;
	
	public boolean disposed;
	
	public static final String TYPE_CROW="crow";
	public static final String TYPE_SEAGULL="seagull";
	public String type=TYPE_CROW;
		
	private float TOGRAD=(float) (180/Math.PI);
	private float TORAD=(float) (Math.PI/180);
    
    private float myTickCounter=0;
    private float myAnimationTickRate=1;
    private float myAnimationTickCounter=0;
    		
	private boolean myIsPlay=false;		
	private boolean myIsPlane=false;
	private float myPlaneCycles=0;
	private float myFlyCycles=0;
	
	private int myColor=0xffffff; 
	
	private boolean myToOut=false;
	private boolean myFromOut=false;
	
	private long myLastTime;
	private boolean myGenerated=false;
	
	private v3d myStart;
	private v3d myFinish;
	private v3d myPosition;
	private v3d myDirection2d;
	private v3d myDNormal;	
	private v3d myStep2dVector;
	
	private float mySpeed;
	private float mySteeringFactor;
	private float myScale;
	
	private float myWayLengthSq;
	private float myWayPassedLengthSq;

	private v3d myTempVector =new v3d();
	
	/**
	 * Set when tickAnimation has already normalized myStep2dVector in this tick, so ApplyPosition
	 * skips doing it again; tick clears it afterwards.
	 */
	private boolean myStep2dNormalized = false;

	/**
	 * Remaining glide time in milliseconds, counted down by dt / timeScale.
	 */
	private long myPlaneTimer;
	
	private BirdSoundController mySoundController;
		
	public Bird(BirdHost nest,AnimatedSprite body) {
		myHost=nest;	
		myBody=body;
		
		myLastTime=0;
		myDNormal=new v3d(0, 1, 0);
			
		float cyclesPerSec=20/AppLog.timeScale;
		// Ticks per frame = fps * timeScale / 20: at 60 fps and a timeScale of 1, a frame advances
		// every 3 ticks, giving 20 frames per second.
		myAnimationTickRate=myHost.getFps()/cyclesPerSec;

		if (myHost.getSoundPool()!=null)
			mySoundController=new BirdSoundController(this);
		
	}
	
	/**
	 * Adds a pull toward the finish of length step / mySteeringFactor to the heading rescaled to
	 * length step, so a larger factor turns more slowly: step 5 with factor 10 gives a 5-unit
	 * heading plus a 0.5-unit pull. The sum stays in myStep2dVector for the next call.
	 */
	private void ApplyPosition(float step){		
		v3d d=myTempVector;
		d.x=myFinish.x-myPosition.x;
		d.y=myFinish.y-myPosition.y;
		d.z=myFinish.z-myPosition.z;
		d.normalize();
		d.scale(step/mySteeringFactor);
		
		if (!myStep2dNormalized)
			myStep2dVector.normalize();
		if (step!=0)
			myStep2dVector.scale(step);	
		
		myStep2dVector.addVec(d);
		
		
		myPosition.x+=myStep2dVector.x;
		myPosition.y+=myStep2dVector.y;
		
			
		d.x=myPosition.x-myStart.x;
		d.y=myPosition.y-myStart.y;
		d.z=0;
		
		float dott=myDirection2d.dot(d);
		// myDirection2d is unit length, so this is the squared projected distance from the start.
		myWayPassedLengthSq=myDirection2d.getLengthSquared()*dott*dott;
		
		// Dividing by the squared full length makes ratio the square of the fraction travelled:
		// halfway along gives 0.25, so with start z 100 and finish z 300 the depth is 150.
		float ratio=Math.min(1,Math.max(0,myWayPassedLengthSq/myWayLengthSq));
		
		
		myPosition.z=myStart.z+(myFinish.z-myStart.z)*ratio;
		
		
		if (myPosition.z<0)
			AppLog.error("WARNING: m_vecPosition.z="+myPosition.z+
					"\nm_start.z="+myStart.z+
					", m_finish.z="+myFinish.z+
					", m_wayPassedLengthSq="+myWayPassedLengthSq+
					", m_wayLengthSq="+myWayLengthSq
					);		
		if (myPosition.z>myHost.skyZdepth)
			AppLog.error("WARNING: m_vecPosition.z="+myPosition.z+
					"\nm_start.z="+myStart.z+
					", m_finish.z="+myFinish.z+
					", m_wayPassedLengthSq="+myWayPassedLengthSq+
					", m_wayLengthSq="+myWayLengthSq
					);
				
		float scaleRatio=myPosition.z/myHost.skyZdepth;
		if (scaleRatio>1)
			scaleRatio=1;
		myScale=myHost.birdsScale*scaleRatio;		
				
		
		if (myScale<0)
			myScale=Math.abs(myScale);
		
		if (myScale>myHost.birdsScale*2)
			AppLog.error("PTERO: "+myScale+" "+myPosition.z+" "+myWayPassedLengthSq+" "+myWayLengthSq+
						 ", m_start.z="+myStart.z+", m_finish.z="+myFinish.z);		
		
		
		myBody.setX(myPosition.x);
		myBody.setY(myPosition.y);
		myBody.setScaleX(myScale);
		myBody.setScaleY(myScale);
	}

	
	/**
	 * Outside picks either edge just beyond the margin with even odds; inside picks a whole number
	 * from outBoxSize to below the width, e.g. 50 to 799 for width 800.
	 */
	private float GetRndX(boolean isOutside){
		float rnd;
		
		if (isOutside){
			if (Math.random()<0.5){
				rnd=-myHost.outBoxSize;
			}else{
				rnd=myHost.outBoxSize+myHost.getWidth();
			}
		}else{		
			double range=myHost.getWidth()-myHost.outBoxSize;
			rnd=(float) Math.floor(Math.random()*range);
			rnd+=myHost.outBoxSize;
		}
		
		return rnd;
	}	

	private float GetRndY(boolean IsOutside){
		float rnd;
		
		if (IsOutside){
			if (Math.random()<0.5){
				rnd=-myHost.outBoxSize;
			}else{
				rnd=myHost.outBoxSize+myHost.getHeight();
			}														
		}else{
			double range=myHost.getHeight()-myHost.outBoxSize;
			rnd=(float) Math.floor(Math.random()*range);
			rnd+=myHost.outBoxSize;		
		}
		
		return rnd;		
	}
	
	private void ResetPlaneTimer(){
		myPlaneTimer=(long) Math.floor(Math.random()*myHost.birdsPlaneTime);		
	}
	
	private void randomiseSteeringFactor(){
		double range=myHost.steeringFactorMax-myHost.steeringFactorMin;
		mySteeringFactor=(float) Math.floor(Math.random()*range);
		mySteeringFactor+=myHost.steeringFactorMin;		
	}
	
	private v3d randomiseVector(boolean isOutside){
		v3d v=new v3d();
		
		v.z=randomiseZ();

		
		// An outside point gets one outside coordinate or both, each case with odds of one third,
		// so it lands beyond a side or a corner.
		if (isOutside){
			float rnd=(float) Math.floor(Math.random()*3);
			if (rnd==0){
				v.x=GetRndX(isOutside);
				v.y=GetRndY(!isOutside);
			}else if (rnd==1){
				v.x=GetRndX(!isOutside);
				v.y=GetRndY(isOutside);				
			}else{
				v.x=GetRndX(isOutside);
				v.y=GetRndY(isOutside);
			}
		}else{
			v.x=GetRndX(false);
			v.y=GetRndY(false);			
		}
		return v;
	}
	
	private float randomiseZ() { return (float) (myHost.skyZdepth*Math.random()); }
	
	/**
	 * Steps one frame and counts a wing cycle on each wrap to frame 0; on reaching birdsPlaneFrame
	 * it decides whether to glide.
	 */
	private void tickAnimation() {
		int frame=myBody.getFrame()+1;
	    if (frame==myBody.getTextures().length)
	    {
	    	myFlyCycles++;
	        frame=0;
	    }
	    myBody.setFrame(frame);
                    
	    if (myBody.getFrame()==myHost.birdsPlaneFrame) {
	        // Glides if it has glided fewer than floor(flyCycles * birdsPlanePercent) times (under
	        // 2 after 4 cycles at 0.5), if it is fast enough, or if its heading lies within
	        // birdsDiveAngle degrees of +y.
	        if (myPlaneCycles<Math.floor(myFlyCycles*myHost.birdsPlanePercent))
	                myIsPlane=true;
	        else if (mySpeed>=myHost.birdsDiveSpeed)
	                myIsPlane=true;
	        else{
	                myStep2dVector.normalize();
	                myStep2dNormalized=true;
	                double a=myDNormal.dot(myStep2dVector);
	                a=Math.acos(a)*TOGRAD;
	                if (a<=myHost.birdsDiveAngle)
	                        myIsPlane=true;
	        }
	        if (myIsPlane){
	            myBody.setFrame(myHost.birdsPlaneFrame-1);
	            ResetPlaneTimer();
	        }
	    }
		
	}

	public void dispose() {
		
		disposed=true;
		
		setPlay(false);
						
		myHost.removeChild(myBody);
				
		if (mySoundController!=null)
			mySoundController.dispose();
	}



	public AnimatedSprite getBody() { return myBody; }
	public BirdHost getNest() { return myHost; }
	public v3d getPosition() { return myPosition; }

		
	public void respawn() { start(); }
	
	public void setColor(int color){
		if (myColor==color)
			return;
		
		myColor=color;
		updateLight();		
	}
	
	public void setPlay(boolean isOn) {
		if (myIsPlay==isOn)
			return;
		
		myIsPlay=isOn;
		if (isOn) myLastTime=System.currentTimeMillis();
	}
	
	public void start() {
		
		boolean ifFrom=false, ifTo=false;
		v3d from,to = null;
    
    	// Draws again until the ends differ in x or y, since a zero length would leave the
    	// direction and the progress ratio undefined.
    	do{
	    	if (myGenerated!=true){
	    		// First leg: each end independently lands inside or outside with even odds.
	    		ifFrom=(Math.random()<0.5)?true:false;     
	    		from=randomiseVector(ifFrom);	    		
	    		ifTo=(Math.random()<0.5)?true:false;
	    		to=randomiseVector(ifTo);
	    	}else{
	    		// Later legs start where the bird is; the new end is outside exactly when the
	    		// previous start was inside.
	    		from=new v3d(myPosition.x,myPosition.y,myPosition.z);	 
	    		ifFrom=myToOut;
	    		ifTo=!myFromOut;
	    		to=randomiseVector(ifTo);
	    	}		    
	            
	        myDirection2d=to.subNew(from);
	        myDirection2d.z=0;
	        // Taken before normalizing; this squared length is the progress target for
	        // ApplyPosition and tick.
	        myWayLengthSq=myDirection2d.getLengthSquared();
	    
    	}while (myWayLengthSq==0);

    	randomiseSteeringFactor();
    
    	myFromOut=ifFrom;
    	myToOut=ifTo;
    	myDirection2d.normalize();
		
    	
    	if (from.z<0 || from.z>myHost.skyZdepth)
    		AppLog.error("UNEXPECTED v1.z="+from.z);
    	if (to.z<0 || to.z>myHost.skyZdepth)
    		AppLog.error("UNEXPECTED v2.z="+to.z);    	
        myStart=from.cloneVecNew();
		myFinish=to.cloneVecNew();
		myPosition=from.cloneVecNew();		
		myWayPassedLengthSq=0;	
    
	    // Speed, in whole units per second, and heading are chosen only on the first leg; respawns
	    // keep them.
	    if (!myGenerated)
	    {
	    	double range=myHost.birdsMaxSpeed-myHost.birdsMinSpeed;	    	
	    	mySpeed=(float) (Math.floor(Math.random()*range+myHost.birdsMinSpeed));	    
	    	
	    	myStep2dVector=myDirection2d.cloneVecNew();
	    	
	    	range=myHost.turnAngleMax-myHost.turnAngleMin;
			// The initial heading is the direction rotated by a random angle between turnAngleMin
			// and turnAngleMax degrees, to either side with even odds.
			double angle=Math.random()*range+myHost.turnAngleMin;
			angle=(float) (angle*TORAD);
			if (Math.random()<0.5) angle=-angle;
						
			double rx=myStep2dVector.x*Math.cos(angle)-myStep2dVector.y*Math.sin(angle);
			double ry=myStep2dVector.x*Math.sin(angle)+myStep2dVector.y*Math.cos(angle);				
			
			myStep2dVector.x=(float) rx;
			myStep2dVector.y=(float) ry;
		}
	    
	    myStep2dNormalized=false;

	    myPlaneCycles=0;
	    myIsPlane=false;
	    myFlyCycles=0;
	    ResetPlaneTimer();
	    		
	    // A unit step places the sprite and sets its scale before the first tick.
	    ApplyPosition(1);
	    
	    
	    myGenerated=true;
	    
	    if (mySoundController!=null) mySoundController.start();
	}

	public void tick() {	
			
		if (myGenerated!=true){
			AppLog.error("Bird.tick(), not generated");
			return;
	    }
		
		if (myLastTime==0)
			myLastTime=System.currentTimeMillis();
		
		long dt=System.currentTimeMillis()-myLastTime;
		myLastTime+=dt;
	    
	    
	    if (myWayPassedLengthSq>=myWayLengthSq) 		   
	    {   
	            myHost.onBirdSessionDone(this);
	            return;
	    }
	    
	    
	    
	    if (myIsPlane)
	    {
	            myPlaneTimer-=dt/AppLog.timeScale;
	            if (myPlaneTimer<=0)
	            {
	                    myPlaneCycles++;
	                    myIsPlane=false;
	            }
	    }else{
	            myTickCounter++;
	            if (myTickCounter>=myAnimationTickCounter)
	            {
	                    myAnimationTickCounter+=myAnimationTickRate;
	                    tickAnimation();
	            }
	    }
	

	    if (mySoundController!=null) mySoundController.tick(dt);	
        
        // Speed per second times elapsed seconds: 16 ms at speed 100 and timeScale 1 moves 1.6
        // units.
        ApplyPosition(dt/1000f*mySpeed/AppLog.timeScale);
        
        myStep2dNormalized=false;
	}

	public void updateLight() {
		float[] BaseMatrix=Stage.current().baseMatrix;
		
		// Tints the stage base matrix with the bird's color passed through the host's ctv, then
		// applies that matrix to the body.
		ColorMatrix.setTint(BaseMatrix,ColorMatrix.applyMatrixToColor(myColor,myHost.ctv));
		myBody.setColorTransform(BaseMatrix);
	}

	
}
