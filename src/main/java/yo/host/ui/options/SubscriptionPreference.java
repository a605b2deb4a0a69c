/*
 * A preference row whose title and summary are overwritten on every bind with fixed translated
 * text, ignoring any title set in XML. The summary is built the same way as the upgrade entry's
 * summary on the main settings screen, for example "No ads. Remove limitations.", and the joined
 * text is then looked up once more as a whole.
 */
package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.locale.RsLocale;

import yo.app.R;

public class SubscriptionPreference extends Preference {

	private TextView titleView;
	private TextView summaryView;

	public SubscriptionPreference(Context context) {
		super(context);
	}

	public SubscriptionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubscriptionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		View view = holder.itemView;
		// The row layout must contain views with the title and summary ids, or the setText calls
		// fail.
		titleView = (TextView)view.findViewById(R.id.title);
		String translatedText = RsLocale.translate("YoWindow Unlimited");
		titleView.setText((CharSequence)translatedText);
		summaryView = (TextView)view.findViewById(R.id.summary);
		translatedText = RsLocale.translate("No ads");
		translatedText += ". " + RsLocale.translate("Remove limitations") + ".";
		translatedText = RsLocale.translate(translatedText);
		summaryView.setText(translatedText);
	}
}
