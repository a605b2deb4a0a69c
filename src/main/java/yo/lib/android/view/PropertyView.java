/*
 * Vertical layout that inflates a title and a summary text view from property_view_layout. Whether
 * the summary shows comes from the showSummary styleable attribute, which defaults to true.
 * Callers set text through the setters or edit the returned TextViews directly. All three
 * constructors go through init.
 */
package yo.lib.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app2.LayoutIds;
import lib.res.StyleableIds;
import app2.ViewIds;

public class PropertyView extends LinearLayout {
    private TextView summaryView;
    private TextView titleView;

    public PropertyView(Context context) {
        this(context, null, 0);
    }

    public PropertyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PropertyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // With null attrs and zero style the array holds no values, so the defaults below apply.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.PropertyView, defStyle, 0);
        setOrientation(LinearLayout.VERTICAL);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.property_view_layout, this, true);
        this.titleView = (TextView) findViewById(ViewIds.title);
        this.summaryView = (TextView) findViewById(ViewIds.summary);
        boolean showSummary = typedArray.getBoolean(StyleableIds.PropertyView_showSummary, true);
        setSummaryVisible(showSummary);
    }

    public TextView getSummary() {
        return this.summaryView;
    }

    public TextView getTitle() {
        return this.titleView;
    }

    public void setSummary(CharSequence text) {
        this.summaryView.setText(text);
    }

    /**
     * GONE removes the summary from layout, so the title alone sets the height.
     */
    public void setSummaryVisible(boolean isVisible) {
        this.summaryView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence text) {
        this.titleView.setText(text);
    }

    /**
     * Keeps the current left and right padding and sets the same value at top and bottom.
     */
    public void setTopBottomPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }
}
