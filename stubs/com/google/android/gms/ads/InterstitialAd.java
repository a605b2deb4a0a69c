// Stand-in for the mobile ads SDK's full-screen ad: no ad server is reached, so a load answers that
// no ad is available (failed to load, no fill), unless a test's own call to fillForTest lets loads
// succeed; show() then puts up a plain full-screen placeholder that closes when tapped.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;
	private Dialog dialog;
	private static boolean fill;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public static void fillForTest(boolean value) {
		fill = value;
	}

	/**
	 * No ad unit id is needed here; the SDK's loadAd throws IllegalStateException when none was
	 * set.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = fill;
				if (listener == null) return;
				if (loaded) listener.onAdLoaded();
				else listener.onAdFailedToLoad(3); // the SDK's "no fill"
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.DKGRAY);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
				if (listener != null) listener.onAdClosed();
			}
		});
		dialog.show();
		if (listener != null) listener.onAdOpened();
	}
}
