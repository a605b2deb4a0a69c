/*
 * A vertical linear layout that inflates its own content and switches between a grey and a tinted
 * background. Both backgrounds are built once from the same frame drawable. Grey is applied at
 * construction, and the two apply methods swap backgrounds later. The view claims every touch from
 * its inflated children.
 */
package yo.lib.valdero.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.valdero.ColorIds;
import app2.DrawableIds;
import app2.LayoutIds;

public class TransientNotification extends LinearLayout implements View.OnTouchListener {

    private Drawable greyDrawable;
    private Drawable tintedDrawable;

    public TransientNotification(Context context) {
        super(context);
        initView();
    }

    public TransientNotification(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransientNotification(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);

        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.transient_notification, this, true);

        setOnTouchListener(this);

        Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.toast_frame_no_color);
        // Each background is a new drawable from the shared constant state, wrapped so it can hold
        // its own tint.
        greyDrawable = DrawableCompat.wrap(drawable.getConstantState().newDrawable());
        DrawableCompat.setTint(greyDrawable, ContextCompat.getColor(getContext(), ColorIds.transient_notification_grey_color));

        tintedDrawable = DrawableCompat.wrap(drawable.getConstantState().newDrawable());
        // The tinted background uses a fixed ARGB colour rather than a colour resource.
        DrawableCompat.setTint(tintedDrawable, 0xff4e0c14);

        ViewCompat.setBackground(this, greyDrawable);
    }

    public void applyGreyBackground() {
        ViewCompat.setBackground(this, greyDrawable);
    }

    public void applyTintedBackground() {
        ViewCompat.setBackground(this, tintedDrawable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view instead of its children.
        return true;
    }
}
