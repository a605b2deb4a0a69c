/*
 * Abstract base for widget cells, each of which renders itself into a RemoteViews. Subclasses
 * implement getRemoteViews and read the shared colour, alpha, background and layout fields set
 * here, with the context taken from the app instance when the cell is created.
 */
package yo.widget.forecast.cell;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.widget.RemoteViews;

import app.runtime.App;

public abstract class BaseCell
{
    public float alpha = 255;
    public int backgroundColor = 0;
    public int textColor = 0xffffffff;
    public @DrawableRes int backgroundRes;
    @LayoutRes
    protected int layout;
    protected Context context = App.getInstance().getContext();

    public BaseCell()
    {
    }

    public abstract RemoteViews getRemoteViews();

    public void setLayout(int layout)
    {
        this.layout = layout;
    }
}
