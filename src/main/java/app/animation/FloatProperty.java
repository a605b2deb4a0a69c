/*
 * Animates one float property of a target object by reflection, blending linearly from a start
 * value read through the getter at construction to an end value, and writing each result through
 * the setter.
 */
package app.animation;

import app.runtime.AppLog;

import java.lang.reflect.InvocationTargetException;

public class FloatProperty extends PropertyHolder {

    private float startValue;
    private float endValue;

    public FloatProperty(Object target, String name) {
        super(target, name, Float.class);
        // These defaults stay if the getter call throws, giving a 0 to 1 range.
        startValue = 0f;
        endValue = 1f;
        try {
            setStart((Float)getter.invoke(target));
        } catch (IllegalAccessException e) {
            AppLog.logException(e);
        } catch (InvocationTargetException e) {
            AppLog.logException(e);
        }
    }

    @Override
    protected void animate(float fraction) {
        // Linear blend: start 10, end 30 and fraction 0.25 give 10 + 20 * 0.25 = 15.
        float value = startValue + (endValue - startValue) * fraction;
        // The one-slot argument array from PropertyHolder is reused on every frame.
        argsArray[0] = value;
        try {
            setter.invoke(target, argsArray);
        } catch (IllegalAccessException e) {
            AppLog.logException(e);
        } catch (InvocationTargetException e) {
            AppLog.logException(e);
        }
    }

    public void setEnd(float endValue) {
        if (this.endValue == endValue) return;
        this.endValue = endValue;
    }

    public void setStart(float startValue) {
        if (this.startValue == startValue) return;
        this.startValue = startValue;
    }

}
