/*
 * Samples a gradient at a position from 0 to 255 and returns the color and alpha blended between
 * the two points around it. The gradient is a list of points, and the search expects them in
 * ascending ratio order.
 */
package j.a.f.gradient;

import app.color.ColorAlpha;
import app.color.ColorUtil;
import app.runtime.AppLog;

import java.util.ArrayList;

public class GradientUtil {
	
    public static ColorAlpha getLinearAlphaColor(ArrayList<GradientPoint> cp, float t, ColorAlpha ca){	
           
        if(cp == null) {
            AppLog.error("GradientUtil.getLinearAlphaColor(), cpa==null");
            AppLog.assertNoBreak();
            return null;
        }
            
        // Out-of-range positions are logged and clamped, so t = 300 is read as 255 and t = -5 as
        // 0.
        if (t<0 || t>255){
            AppLog.error("GradientUtil.getLinearValue(), ratio instanceof out of range, ratio=" + t);
            if(t < 0){
                t = 0;
            }
            
            if(t > 255){
                t = 255;
            }
        }
        if (cp.size() == 0) {
            AppLog.error("GradientUtil.getLinearAlphaColor(), cpa.size=0");
            AppLog.assertNoBreak();
            return null;
        }
      
        GradientPoint p1 = cp.get(0);
        
        GradientPoint p2 = null;
        
        // A caller may pass a ColorAlpha to be filled and reused; otherwise a new one is created.
        if (ca==null)
            ca = new ColorAlpha();
        
        if (t < p1.ratio){
            ca.color = cp.get(0).color;
            ca.alpha = cp.get(0).alpha;
            return ca;
        }
        
        if (cp.size()==1) {
            ca.color = cp.get(0).color;
            ca.alpha = cp.get(0).alpha;
            return ca;
        }
        
        // Finds the first point at or beyond t, with p1 the point before it. If every point lies
        // below t, p2 ends null and null is returned.
        for (int i=1; i < cp.size(); i++) {
            p2 = cp.get(i);
            if (p2.ratio >= t){
                break;
            }
            p1=p2;
            p2 = null;
        }
        
        if (p2==null) {
            AppLog.error("GradientUtil.getLinearAlphaColor(), p2=0");
            AppLog.assertNoBreak();
            return null;
        }
        else {
            // Example: points at ratio 0 (alpha 100) and 200 (alpha 0) with t = 50 give lRatio
            // 0.25 and alpha 75.
            float lRatio=(t-p1.ratio) / (p2.ratio-p1.ratio);
            ca.color = ColorUtil.interpolate(p1.color, p2.color, lRatio);
            ca.alpha = p1.alpha + lRatio * (p2.alpha - p1.alpha);
        }
        
        return ca;
    }
}
