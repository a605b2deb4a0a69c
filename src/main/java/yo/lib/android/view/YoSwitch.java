/*
 * Frame layout that pairs a PropertyView title and summary with a SwitchCompat toggle inflated
 * from yo_switch_layout. A click anywhere on the frame flips the toggle through
 * ToggleClickListener. Checked state and change listeners delegate to the toggle, and setText sets
 * the property's title. The summary's visibility comes from the YoSwitch_showSummary attribute,
 * which defaults to true.
 */
package yo.lib.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import app2.LayoutIds;
import lib.res.StyleableIds;
import app2.ViewIds;

public class YoSwitch extends FrameLayout {
    private PropertyView propertyView;
    SwitchCompat toggle;

    public YoSwitch(Context context) {
        this(context, null, 0);
    }

    public YoSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YoSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.PropertyView, defStyleAttr, 0);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.yo_switch_layout, this, true);
        this.propertyView = (PropertyView) findViewById(ViewIds.property);
        this.toggle = (SwitchCompat) findViewById(ViewIds.toggle);
        this.propertyView.setSummaryVisible(typedArray.getBoolean(StyleableIds.YoSwitch_showSummary, true));
        // Clicking the row changes the toggle through setChecked, so a listener added via
        // setOnCheckedChangeListener is notified as for a direct tap.
        setOnClickListener(new ToggleClickListener(this));
    }

    public boolean isChecked() {
        return this.toggle.isChecked();
    }

    public void setChecked(boolean isChecked) {
        this.toggle.setChecked(isChecked);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        this.toggle.setEnabled(isEnabled);
        this.propertyView.setEnabled(isEnabled);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.toggle.setOnCheckedChangeListener(listener);
    }

    public void setText(CharSequence text) {
        this.propertyView.setTitle(text);
    }
}
