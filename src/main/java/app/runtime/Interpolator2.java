package app.runtime;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Looks up a value at x over ascending key frames and interpolates between neighbours; subclasses
 * supply doInterpolate.
 */
public class Interpolator2 {
    protected ArrayList<Float> myXVector;
    protected ArrayList<Object> myYVector;
    protected int myIndex;

    /**
     * Constructs an Interpolator object that can interpolate values between
     * the specified key frames.
     */
    public Interpolator2(KeyFrame[] frames) {
        super();
        if (frames != null) {
            setInput (frames);
        }
    }

    /**
     * Sorts the specified ArrayList in ascending numerical order.
     */
    public static void sort(ArrayList<Float> vector) {
        Collections.sort(vector, new FloatComparator());
    }

    /**
     * Returns the value interpolated at x. Outside the range of the key
     * frames the first or last value is returned.
     */
    public final Object get( float x ) {
        // myIndex caches the last segment, so lookups at nearby x move only a few steps.
        ArrayList<Float>        xVector = myXVector;
        ArrayList<Object>       yVector = myYVector;
        int                     index = myIndex;
        // Key frames must be set and non-empty, or this throws.
        float                   xValue = myXVector.get (index).floatValue();
        int                     size;

        while (x < xValue) {
            if (index == 0) {
                return yVector.get (index);
            }
            myIndex = --index;
            xValue = myXVector.get (index).floatValue();
        }

        size  = xVector.size();

        // Stops at the first key above x, so x is then between keys index-1 and index.
        while (x >= xValue) {
            if(++index == size) {
                return yVector.get(index-1);
            }
            xValue = myXVector.get (index).floatValue();
            myIndex = index-1;
        }

        float x1 = xVector.get(index-1).floatValue();
        Object y1 = yVector.get(index-1);
        Object y2 = yVector.get(index);

        // The fraction is 0 at the lower key and close to 1 near the upper one; keys with equal x
        // would divide by zero.
        return doInterpolate((x - x1) / (xValue-x1), y1, y2);
    }

    /**
     * The base class cannot interpolate, and calling it throws NullPointerException.
     */
    protected Object doInterpolate(float f, Object v1, Object v2) {
        throw null;
    }

    /**
     * Returns the X vector.
     */
    public final ArrayList<Float> getXVector() {
        return myXVector;
    }

    /**
     * Returns the Y vector.
     */
    public final ArrayList<Object> getYVector() {
        return myYVector;
    }

    /**
     * Sets interpolation data for a new data set.
     */
    public final void setInput (KeyFrame[] list) {
        // Keys are stored in the given order and not sorted, so callers must pass them in
        // ascending time order.
        myXVector = new ArrayList<Float>();
        myYVector = new ArrayList<Object>();
        for (int i = 0; i < list.length; i++) {
            KeyFrame key = list[i];
            myXVector.add(key.time);
            myYVector.add(key.value);
        }
        // Search starts in the middle; 5 frames start it at index 2.
        myIndex = myXVector.size() / 2;
    }
}
