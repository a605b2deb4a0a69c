/*
 * Base class for display objects drawn by a SceneRenderer. render optionally prepends the
 * renderer's matrix to the node's 2D world transform, widens the result to 4x4 and transposes it.
 * It multiplies that by the caller's transform and passes the product to doRender. The renderer
 * seen during render is kept; bindBaseTexture uses it, and dispose unregisters from it.
 */
package app.display;

import android.opengl.Matrix;

public abstract class TexturedNode extends DisplayObject
{
    private final float[] myTempTransform = Matrices.identity3();

    private final float[] myTranspose = new float[16];

    private final float[] myTransform4 = new float[16];
    private SceneRenderer myRenderer = null;

    abstract protected void doInit();

    /**
     * Returns false until render has been called at least once.
     */
    protected boolean bindBaseTexture(BaseTexture texture, int filtering)
    {
        if (myRenderer == null)
        {
            return false;
        }

        return myRenderer.bindTexture(texture, filtering);
    }

    @Override
    protected void doDispose()
    {
        if (myRenderer != null)
            myRenderer.unregister(this);

        myRenderer = null;
    }

    protected abstract void doRender(float[] bufferForReuse);

    protected void render(SceneRenderer renderer, float[] transform)
    {
        float[] myActualTransform = getWorldTransform();

        // apply the renderer's extra transform when set
        if (myRenderer != null)
        {
            if (myRenderer.matrix != null)
            {
                float[] ntm = myRenderer.matrix;
                float[] lst = myActualTransform;
                float[] target = myTempTransform;

                // Composes two 2x3 affine transforms, renderer matrix times world transform.
                // Entries 6 to 8 keep the identity values 0, 0 and 1.
                target[0] = ntm[0] * lst[0] + ntm[1] * lst[3];
                target[1] = ntm[0] * lst[1] + ntm[1] * lst[4];
                target[2] = ntm[0] * lst[2] + ntm[1] * lst[5] + ntm[2];

                target[3] = ntm[3] * lst[0] + ntm[4] * lst[3];
                target[4] = ntm[3] * lst[1] + ntm[4] * lst[4];
                target[5] = ntm[3] * lst[2] + ntm[4] * lst[5] + ntm[5];

                myActualTransform = target;
            }
        }

        Matrices.toMatrix4(myActualTransform, myTransform4);

        Matrix.transposeM(myTranspose, 0, myTransform4, 0);
        // The result is the caller's transform times the transposed local matrix, written back
        // into myTransform4 and handed to doRender.
        Matrix.multiplyMM(myTransform4, 0, transform, 0, myTranspose, 0);

        myRenderer = renderer;

        this.doRender(myTransform4);

    }

}
