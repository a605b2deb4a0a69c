// Stand-in for the leanback library (android.support.v17.leanback, not served): a full-screen message with a title, an image, a text and one button.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorFragment extends Fragment {
	private String title;
	private String message;
	private String buttonText;
	private Drawable drawable;
	private View.OnClickListener buttonClickListener;
	private boolean defaultBackground;
	private View root;

	public void setTitle(String title) {
		this.title = title;
		update();
	}

	public void setMessage(String message) {
		this.message = message;
		update();
	}

	public void setButtonText(String text) {
		this.buttonText = text;
		update();
	}

	public void setImageDrawable(Drawable drawable) {
		this.drawable = drawable;
		update();
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		this.buttonClickListener = listener;
		update();
	}

	public void setDefaultBackground(boolean translucent) {
		this.defaultBackground = translucent;
		update();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout column = new LinearLayout(inflater.getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(new TextView(inflater.getContext()));
		column.addView(new ImageView(inflater.getContext()));
		column.addView(new TextView(inflater.getContext()));
		column.addView(new Button(inflater.getContext()));
		root = column;
		update();
		return root;
	}

	@Override
	public void onDestroyView() {
		root = null;
		super.onDestroyView();
	}

	private void update() {
		if (root == null) {
			return;
		}
		ViewGroup column = (ViewGroup) root;
		// Here false leaves the background transparent and true paints dark grey. Leanback's
		// ErrorFragment fills it with its opaque or its translucent error colour instead.
		column.setBackgroundColor(defaultBackground ? Color.DKGRAY : Color.TRANSPARENT);
		((TextView) column.getChildAt(0)).setText(title);
		((ImageView) column.getChildAt(1)).setImageDrawable(drawable);
		((TextView) column.getChildAt(2)).setText(message);
		Button button = (Button) column.getChildAt(3);
		button.setText(buttonText);
		button.setVisibility(buttonText == null ? View.GONE : View.VISIBLE);
		button.setOnClickListener(buttonClickListener);
	}
}
