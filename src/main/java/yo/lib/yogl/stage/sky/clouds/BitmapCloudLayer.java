/*
 * Turns a scroll speed in pixels per second into a repeating texture offset, packed into a
 * four-float constant vector. Speed, layer size and texture size each recompute the scroll periods
 * through update, which does nothing until a texture size is set; updateConstantVector then turns
 * a time in ms into a fractional phase per axis.
 */
package yo.lib.yogl.stage.sky.clouds;

import app.runtime.AppLog;
import app.display.Point2;
import app.display.Point2F;

public class BitmapCloudLayer {
   	private Point2 myPixelPerSecond = new Point2(0, 0);
   	private Point2 myPeriodMs = new Point2(0, 0);
   	private int myWidth;
   	private int myHeight;
	private float myXPeriodMs;
	private float myYPeriodMs;
	private double myOffsetX = 0;
	private double myOffsetY = 0;
	private Point2F myTextureSize;
	private float[] myConstantVector = new float[] {0, 0, 0, 0};

	public float[] getConstantVector() {
        return myConstantVector;
    }

    public void setPixelPerSecond(float vx, float vy) {
        if (myPixelPerSecond.x == vx && myPixelPerSecond.y == vy) {
            return;
        }
        myPixelPerSecond.x = vx;
        myPixelPerSecond.y = vy;
        update();
    }

	public void setSize(int width, int height) {
        if (myWidth == width && myHeight == height) {
            return;
        }
        myWidth = width;
        myHeight = height;
        update();
    }

    public void setTextureSize(Point2F textureSize) {
        setTextureSize((int)textureSize.x, (int)textureSize.y);
    }

	private void update() {
        // Until a texture size is known no period can be computed.
        if (myTextureSize == null) {
            return;
        }
        float vx = myPixelPerSecond.x;
        float vy = myPixelPerSecond.y;
        // When the layer is at least as wide as it is tall, the texture axes are swapped, so the x
        // period uses the texture height.
        boolean span = myWidth >= myHeight;
        int width = (int)(span ? myTextureSize.y : myTextureSize.x);
        int height = (int)(span ? myTextureSize.x : myTextureSize.y);
        // A period is the time to scroll one texture length: 512 px at 64 px/s gives 8000 ms; zero
        // speed gives period 0, meaning no scrolling.
        myXPeriodMs = vx == 0 ? 0 : width / vx * 1000;
        myYPeriodMs = vy == 0 ? 0 : height / vy * 1000;
        long msTime = (long)((double)System.currentTimeMillis() / AppLog.timeScale);
        // Keep the current phase continuous when the period changes
        myOffsetX += (myPeriodMs.x == 0 ? 0 : msTime / (double)myPeriodMs.x) - (myXPeriodMs == 0 ? 0 : msTime / (double)myXPeriodMs);
        myOffsetY += (myPeriodMs.y == 0 ? 0 : msTime / (double)myPeriodMs.y) - (myYPeriodMs == 0 ? 0 : msTime / (double)myYPeriodMs);
        myPeriodMs = new Point2(myXPeriodMs, myYPeriodMs);
        updateConstantVector(msTime);
    }

    public void updateConstantVector(long msTime) {
        boolean span = myWidth >= myHeight;
        double modX = (myPeriodMs.x == 0 ? 0 : msTime / (double)myPeriodMs.x) + myOffsetX;
        double modY = (myPeriodMs.y == 0 ? 0 : msTime / (double)myPeriodMs.y) + myOffsetY;
        // Keeping only the fraction holds each phase in [0, 1).
        modX -= Math.floor(modX);
        modY -= Math.floor(modY);
        // Without span, component 0 is the negated x phase and 1 the y phase; with span, 0 is the
        // negated y phase and 1 the x phase; 2 and 3 stay zero.
        myConstantVector[0] =  span ? -(float)modY : -(float)modX;
        myConstantVector[1] = !span ?  (float)modY :  (float)modX;
    }

    public void setTextureSize(int width, int height) {
        if (myTextureSize == null) {
            myTextureSize = new Point2F(width, height);
        }
        else {
            myTextureSize.x = width;
            myTextureSize.y = height;
        }
        update();
    }

}
