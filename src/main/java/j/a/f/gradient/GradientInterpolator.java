package j.a.f.gradient;

import app.color.ColorUtil;
import app.runtime.Interpolator2;
import app.runtime.KeyFrame;

import java.util.ArrayList;

/**
 * Optimized gradient value interpolator. Optimized reuse of interpolated values using local pool for gradient
 * points instances.
 */
public class GradientInterpolator extends Interpolator2 {
    /**
     * Gradient point pool size.
     */
    private static final int poolSize = 5; 
    
    /**
     * Five points are preallocated; the pool grows when an interpolated or copied gradient
     * has more points.
     */
    private ArrayList<GradientPoint> myPointPool = new ArrayList<GradientPoint>(poolSize);
    private ArrayList<GradientPoint> myCopyGradient;
    private boolean myIsInterpolated;
    
	public GradientInterpolator(KeyFrame[] keyFrames) {
		super(keyFrames);
		for(int i = 0; i < poolSize; i++){
            myPointPool.add(new GradientPoint(0, 0));			
		}
		myCopyGradient = new ArrayList<GradientPoint>();
	}
	
	private boolean  arePointsContentEqual(GradientPoint p1, GradientPoint p2){
		if(p1.color == p2.color && p1.alpha == p2.alpha){
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	protected Object doInterpolate(float t, Object v1, Object v2) {
        // Set so getCopy can tell whether super.get(t) interpolated or returned a key frame value
        // directly.
        myIsInterpolated = true;
      

        ArrayList<GradientPoint> cp1 = (ArrayList<GradientPoint>)v1;
        ArrayList<GradientPoint> cp2 = (ArrayList<GradientPoint>)v2;

        // The same list and pooled points are returned on every call, so a caller must finish with
        // a result before the next call.
        ArrayList<GradientPoint> result = myCopyGradient;
        result.clear();

        GradientPoint point1, point2 = null;
        int i = 0, k = 0, p = 0;
        while (i < cp1.size() && k < cp2.size()) {
            
            point1 = cp1.get(i);
            
            // we check if same points was set by key frame at the same time with same contents and skip points in non linear array  
            if(i > 0 && cp1.size() > cp2.size() && arePointsContentEqual(point1, cp1.get(i - 1))){
            	i++;
            	continue;
            }
            point2 = cp2.get(k);
            i++;
            k++;
                        
            // Point p is reused; the pool grows when the result needs more than poolSize points.
            if (p >= myPointPool.size()) {
                myPointPool.add(new GradientPoint(0, 0));
            }
            GradientPoint p0 = myPointPool.get(p);
           
            p0.color = ColorUtil.interpolate(point1.color, point2.color, t);
            // Linear blend, e.g. ratios 0 and 200 at t = 0.25 give 50.
            p0.ratio = point1.ratio + t * (point2.ratio - point1.ratio);
             
            p0.alpha = point1.alpha + t * (point2.alpha - point1.alpha);
           
            result.add(p0);
            
            p++;
        }

        return result;
	}
    
    /**
     * Gradient value contains shared list instance for certain pool of values. This method will copy list contents to 
     * local array to avoid data loss.
     * @param t variable time value.
     * @return copied gradient point array.
     */
   final public Object getCopy(float t){
        // Cleared first; doInterpolate sets it again if super.get interpolates.
        myIsInterpolated = false;
        // we do not copy values here, assuming interpolated objects are unique to their pool
        Object object =  super.get(t);
        // A key frame value was returned directly, so its points are copied into the pooled points
        // to keep the key frame list apart from the shared result.
        if(!myIsInterpolated){
            ArrayList<GradientPoint> list = (ArrayList<GradientPoint>)object;
            GradientPoint p1, p2;
            ArrayList<GradientPoint> copyGradient = myCopyGradient;
            copyGradient.clear();
            for(int i = 0; i < list.size(); i++){
                p1 = list.get(i);
                if (i >= myPointPool.size()) {
                    myPointPool.add(new GradientPoint(0, 0));
                }
                p2 = myPointPool.get(i); 
                p2.color = p1.color;
                p2.ratio = p1.ratio;
                p2.alpha = p1.alpha;
                copyGradient.add(p2);
            }
            return copyGradient;
        } else {
            return object;
        }
    }

}
