/*
 * Static helpers for flat row-major float matrices: new 3x3 and 4x4 identities, widening a 3x3
 * into a 4x4, and the minimum or maximum of four values.
 */
package app.display;

public class Matrices
{
    public static float[] identity3()
    {
        return new float[]{
                1, 0, 0, 0, 1, 0, 0, 0, 1,
        };
    }

    public static float[] identity4()
    {
        return new float[]{
                1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1,
        };
    }

    /**
     * transform needs 9 entries and target 16. Each 3x3 row fills the first three columns of the
     * same 4x4 row, and the last row becomes 0, 0, 0, 1.
     */
    public static void toMatrix4(float[] transform, float[] target)
    {
        target[0] = transform[0];
        target[1] = transform[1];
        target[2] = transform[2];
        target[3] = 0;

        target[4] = transform[3];
        target[5] = transform[4];
        target[6] = transform[5];
        target[7] = 0;

        target[8] = transform[6];
        target[9] = transform[7];
        target[10] = transform[8];
        target[11] = 0;

        target[12] = 0;
        target[13] = 0;
        target[14] = 0;
        target[15] = 1;
    }

    public static float min4(float a, float b, float c, float d)
    {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static float max4(float a, float b, float c, float d)
    {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }


}
