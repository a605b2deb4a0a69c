/*
 * A task holding one BaseTexture; TextureFactory subclasses create these, and TextureManager uses
 * them to reload textures.
 */
package app.display;

import app.task.composite.Task2;

public class TexturedSprite extends Task2
{
    public final BaseTexture myBaseTexture;

    protected TexturedSprite(BaseTexture texture)
    {
        myBaseTexture = texture;
    }

    public BaseTexture getTexture()
    {
        return myBaseTexture;

    }

    public static abstract class TextureFactory
    {
        public abstract TexturedSprite create();
    }

}
