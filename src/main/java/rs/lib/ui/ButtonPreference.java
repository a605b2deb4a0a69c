/*
 * A preference row whose layout holds a button; the button shows the preference title, and a click
 * on it is passed to the preference's OnPreferenceClickListener, if one is set.
 */
package rs.lib.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import yo.wallpaper.R;

public class ButtonPreference extends Preference {

	private CharSequence title;
	private Button button;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnPreferenceClickListener listener = getOnPreferenceClickListener();
			if(listener != null)
				listener.onPreferenceClick(ButtonPreference.this);
		}
	};
	
	public ButtonPreference(Context context) {
		super(context);
	}

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public int getLayoutResource() {
		return R.layout.button_preference_layout;
	};
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View v = super.getView(convertView, parent);
		this.button = (Button)v.findViewById(R.id.preference_button);
		// The title is read from the base Preference only when setTitle has not stored one; later
		// getView calls reuse the cached value.
		if(this.title == null)
			this.title = getTitle();
		if(this.title != null)
			this.button.setText(this.title);

		this.button.setOnClickListener(this.clickListener);
		return v;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		// Before the row is first bound there is no button, so the text is applied on the next
		// getView.
		if(this.button == null) return;
		this.button.setText(title);
	};
}
