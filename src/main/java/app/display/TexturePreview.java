/*
 * Shows another display object inside a clipped layout box, drawn through a child node flipped
 * vertically at half scale, next to a background quad sized to the box. setOffsetY scrolls the
 * drawn copy.
 */
package app.display;

import app.ui.box.LayoutBox;

public class TexturePreview extends LayoutBox
{
    private DisplayObject target;
    private float offsetY;
    private PreviewRenderable myRenderable;
    private Quad background;

    public TexturePreview()
    {
        setClipToBounds(true);
        myRenderable=new PreviewRenderable();
        // A negative scale flips the copy vertically, and a magnitude of 0.5 draws it at half
        // size.
        myRenderable.setScaleY(-0.5f);
        addChild(myRenderable);

        background=new Quad();
        addChild(background);

        background.setVertexColor(0, 0, 0.4f);
        background.setVertexColor(1, 0, 0.4f);
        background.setVertexColor(2, 0, 1);
        background.setVertexColor(3, 0, 1);
    }

    @Override
    protected void doLayout()
    {
        background.setWidth(myWidth);
        background.setHeight(myHeight);
    }

    public void setTarget(DisplayObject target)
    {
        this.target = target;
    }

    public void setOffsetY(float offsetY)
    {
        if (this.offsetY==offsetY)return;
        this.offsetY=offsetY;
        // The offset is multiplied by the node's scale: offsetY 100 gives y 50.
        myRenderable.setY(-offsetY*myRenderable.getScaleY());
    }

    private class PreviewRenderable extends TexturedNode
    {
        @Override
        protected void doInit()
        {
        }

        @Override
        protected void doRender(float[] transform)
        {
            // renderer.matrix and renderTarget hold this node's world transform and clip rect only
            // while addRenderable is called, and are cleared afterwards.
            SceneRenderer renderer=stage.engine;
            renderer.matrix=getWorldTransform();
            renderer.renderTarget=getWorldClipRect();

            if (target!=null)
            {
                renderer.addRenderable(target);
            }

            renderer.matrix=null;
            renderer.renderTarget=null;

        }
    }
}
