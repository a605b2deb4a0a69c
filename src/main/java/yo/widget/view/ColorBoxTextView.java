/*
 * Horizontal row that pairs a color swatch with a text label, inflated from a layout resource into
 * itself. Every constructor runs initViews, which attaches the inflated children and keeps
 * references to the color box and the text view. setBoxColor and setText forward to those
 * children.
 */
package yo.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import yo.app.R;

public class ColorBoxTextView extends LinearLayout {
	private TextView textView;
	private ColorBoxView colorBox;


	public ColorBoxTextView(Context context) {
		super(context);
		initViews();
	}

	public ColorBoxTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ColorBoxTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children children of this LinearLayout, so the
		// findViewById lookups below can find them.
		layoutInflater.inflate(R.layout.color_text_view, this, true);

		this.colorBox = (ColorBoxView) findViewById(R.id.color_box);
		this.textView = (TextView) findViewById(R.id.text_view);
	}

	public void setBoxColor(int selectedColor) {
		this.colorBox.setColor(selectedColor);
	}

	public void setText(String text) {
		this.textView.setText(text);
	}
}
