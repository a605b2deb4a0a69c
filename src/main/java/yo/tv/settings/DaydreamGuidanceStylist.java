/*
 * Stylist for the daydream help step: it inflates its own layout, then fills the help view with
 * the daydream_help string parsed as compact HTML, using the owner fragment's image getter.
 */
package yo.tv.settings;

import android.support.v17.leanback.widget.GuidanceStylist;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import yo.app.R;

class DaydreamGuidanceStylist extends GuidanceStylist {
	final DaydreamFragment owner;

	DaydreamGuidanceStylist(DaydreamFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
		// The base inflates the layout named by onProvideLayoutId, which is where the help view is
		// found.
		View root = super.onCreateView(inflater, container, guidance);
		TextView helpView = (TextView) root.findViewById(R.id.help);
		String source = this.owner.getString(R.string.daydream_help);
		CharSequence help = Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT, this.owner.new DaydreamImageGetter(), null);
		helpView.setText(help);
		return root;
	}

	@Override
	public int onProvideLayoutId() {
		return R.layout.tv_daydream_guidance;
	}
}
