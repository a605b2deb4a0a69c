/*
 * Centered vertical button that shows an icon above an optional caption. Each constructor calls
 * init, which inflates bottom_bar_button into this layout and caches the two child views. The
 * setters forward to those children.
 */
package yo.lib.valdero.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app2.LayoutIds;
import app2.ViewIds;

public class BottomBarButton extends LinearLayout {
    private ImageView iconView;
    private TextView captionView;

    public BottomBarButton(Context context) {
        super(context);
        init();
    }

    public BottomBarButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this layout, so findViewById can
        // find them right after.
        inflater.inflate(LayoutIds.bottom_bar_button, this, true);
        iconView = (ImageView) findViewById(ViewIds.image);
        captionView = (TextView) findViewById(ViewIds.caption);
        // With clipping off, the icon may draw outside its own bounds.
        setClipChildren(false);
    }

    public void setButtonDrawable(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    public void setCaption(String text) {
        captionView.setText(text);
        // A null or empty caption is hidden with GONE, so the icon is centered alone.
        captionView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not pass down to children, so the icon is updated here to show its
        // state-dependent drawable.
        iconView.setEnabled(enabled);
    }

    /**
     * Loads a vector resource with the current theme; the cast requires the layout's image view to
     * be an AppCompatImageView.
     */
    public void setButtonDrawable(@DrawableRes int drawableId) {
        ((AppCompatImageView)iconView).setImageDrawable(VectorDrawableCompat.create(getContext().getResources(), drawableId, getContext().getTheme()));
    }
}
