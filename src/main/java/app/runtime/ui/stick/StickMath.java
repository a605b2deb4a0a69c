package app.runtime.ui.stick;

public class StickMath {


    /**
     * Air sliding friction force
     * @param aVelocity linear velocity of lag mass
     */
    public static float dragForce(float aVelocity, float aCoefficient) {
        // Quadratic drag opposing motion: velocity 2, coefficient 0.5 gives 0.5*2*2 = 2, and
        // velocity -2 gives -2.
        return aCoefficient*aVelocity*Math.abs(aVelocity);
    }
}
