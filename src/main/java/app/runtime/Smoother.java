/*
 * Maps values through a curve set by two parameters, offset and limit, which come from setup or
 * the setters. For nonzero second arguments, smooth and unsmooth undo each other, as do scale and
 * rescale. Each pair has its own enable switch, and a non-NaN fixedRatio replaces the curve with a
 * plain multiply or divide. A NaN offset makes the curve methods return their input unchanged.
 */
package app.runtime;

import app.runtime.event.Signal;

public class Smoother {
    public Signal target = new Signal();
    private float fixedRatio = Float.NaN;
    private float offset = 0.0f;
    private float limit = 0.0f;
    private float referenceValue = 0.0f;
    private boolean scalingEnabled = true;
    private boolean smoothingEnabled = true;

    /**
     * With base 1, factor 2, control1 2 and control2 3: product is 2, offset is 2·3·1/(6−2) = 1.5,
     * and limit is 2/(2−1.5) = 4. Zero denominators give infinities or NaN under float rules, not
     * exceptions.
     */
    public void setup(float base, float factor, float control1, float control2) {
        float product = base * factor;
        float offset = factor * control2 * (control1 - base) / (control2 * control1 - product);
        this.limit = product / (factor - offset);
        this.offset = offset;
    }

    public float unsmooth(float f, float f2) {
        if (!smoothingEnabled) {
            return f;
        }
        float d = fixedRatio;
        if (!Float.isNaN(d)) {
            return f / d;
        }
        if (Float.isNaN(offset)) {
            return f;
        }
        // With offset 1.5, limit 4 and f2 3, ratio is 0.5, so an f of 5 becomes (5 − 2)/0.5 = 6;
        // smooth(6, 3) gives 6 + (4 − 6)·1.5/3 = 5 back.
        float ratio = (f2 - offset) / f2;
        f -= limit * ratio;
        return f / (1 - ratio);
    }

    public float scale(float f, float f2) {
        if (!scalingEnabled) {
            return f;
        }
        float d = fixedRatio;
        if (!Float.isNaN(d)) {
            return f * d;
        }
        if (Float.isNaN(offset)) {
            return f;
        }
        // With offset 1.5, scale(4, 3) gives 2, and rescale(2, 3) gives 6/1.5 = 4.
        return (f * offset) / f2;
    }

    public float smooth(float value, float offset) {
        if (!smoothingEnabled) {
            return value;
        }
        float fixedRatio = this.fixedRatio;
        if (!Float.isNaN(fixedRatio)) {
            return value * fixedRatio;
        }
        // A zero second argument returns the value unchanged and avoids the division below.
        if (offset == 0.0f) {
            return value;
        }

        float offset2 = this.offset;
        if (Float.isNaN(offset2)) {
            return value;
        }
        return value + ((limit - value) * (offset - offset2)) / offset;
    }

    /**
     * A numerator of 3, num of 4 and factor of 2 set the offset to 1.5.
     */
    public void setOffsetFromFraction(int numerator, int num, float factor) {
        setOffset((numerator * factor) / num);
    }

    public float rescale(float value, float offset) {
        if (!scalingEnabled) {
            return value;
        }

        float ratio = 1;

        float fixedRatio = this.fixedRatio;
        if (!Float.isNaN(fixedRatio)) {
            ratio = fixedRatio;
        } else {
            if (Float.isNaN(this.offset)) {
                return value;
            }
            value = value * offset;
            ratio = this.offset;
        }

        return value / ratio;
    }

    public void reset() {
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setReferenceValue(float referenceValue) {
        this.referenceValue = referenceValue;
    }

    /**
     * Returns the fixed ratio if one is set, otherwise the reference value divided by the given value
     * (1 when either of them is zero).
     */
    public float getRatio(float offset) {
        float fixedRatio = this.fixedRatio;
        if (!Float.isNaN(fixedRatio)) {
            return fixedRatio;
        }

        float referenceValue = this.referenceValue;
        if (referenceValue == 0 || offset == 0) {
            return 1;
        }

        return referenceValue / offset;
    }

    public float solve(float offset) {
        // With offset 1.5 and limit 4, an argument of 2 gives 1.5/0.5 = 3.
        return this.offset / (1 - offset / limit);
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    /**
     * Turns both the smoothing and the scaling on or off.
     */
    public void setEnabled(boolean enabled) {
        smoothingEnabled = enabled;
        scalingEnabled = enabled;
    }

    /**
     * A locked smoother keeps the ratio 1 for every value; unlocked, the ratio follows the offset.
     */
    public void setLocked(boolean locked) {
        fixedRatio = locked ? 1 : Float.NaN;
    }

    public void setSmoothingEnabled(boolean enabled) {
        smoothingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        scalingEnabled = enabled;
    }

    public float getReferenceValue() {
        return referenceValue;
    }
}
