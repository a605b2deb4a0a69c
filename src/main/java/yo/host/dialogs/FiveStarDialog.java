/*
 * Builds and shows a rating prompt in the main fragment's activity, with one of two layouts chosen
 * by the remote-config flag "five_star_trick". With the flag off, a rate button marks the app as
 * rated and opens the website through RateButtonListener. With it on, a star bar passes the chosen
 * rating to RatingChangeListener, which compares it with starThreshold. Both listeners read the
 * fragment and dialog fields, so showRatingDialog must set the dialog before they can fire. Each
 * showing also records the rate offer as seen.
 */
package yo.host.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import app.locale.RsLocale;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.OfferStorage;

public class FiveStarDialog implements DialogInterface.OnClickListener {
    /**
     * Holds the most recently created dialog and stays null until showRatingDialog runs; onClick
     * and the rating listener hide it through this field.
     */
    AlertDialog dialog;
    final MainFragment fragment;
    private View.OnClickListener buttonListener = new RateButtonListener(this);
    /**
     * Lowest rating that counts as positive: with 4, a rating of 4.0 or 5.0 opens the website and
     * 3.5 does not.
     */
    int starThreshold = 4;

    public FiveStarDialog(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hides the current dialog whichever button index arrives in which.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.hide();
    }

    private MainActivity getMainActivity() {
        return this.fragment.getMainActivity();
    }

    /**
     * Inflates a fresh layout and creates a new dialog on every call, replacing the previous
     * dialog reference. It marks the offer as seen only after show() returns.
     */
    public void showRatingDialog(boolean show) {
        boolean fiveStars = AppHost.getInstance().getRemoteConfig().getBoolean("five_star_trick");
        AlertDialog.Builder dlg = new AlertDialog.Builder(this.getMainActivity());
        View contentView = LayoutInflater.from(this.getMainActivity()).inflate(R.layout.five_star_dialog_layout, null);
        TextView titleView = (TextView)contentView.findViewById(R.id.title);
        // The title shows only in the star-bar layout, where it carries the translated prompt that
        // the hidden button shows in the other layout.
        titleView.setVisibility(fiveStars ? View.VISIBLE : View.GONE);
        Button button;
        // With the five star trick the rating bar replaces the rate button
        if(!fiveStars) {
            button = (Button)contentView.findViewById(R.id.rate_button);
            button.setText(RsLocale.translate("Rate YoWindow"));
            button.setOnClickListener(this.buttonListener);
        } else {
            titleView.setText(RsLocale.translate("Rate YoWindow"));
            button = (Button)contentView.findViewById(R.id.rate_button);
            button.setVisibility(View.GONE);
        }

        RatingBar ratingBar = (RatingBar)contentView.findViewById(R.id.ratingBar);
        if(fiveStars) {
            ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        // The thanks text is set the same way in both layouts.
        String thxText = RsLocale.translate("Thank you!") + " :-)";
        TextView thxTextView = (TextView)contentView.findViewById(R.id.text_thanks);
        thxTextView.setText(thxText);
        dlg.setView(contentView);
        this.dialog = dlg.create();
        this.dialog.show();
        OfferStorage.setRateOfferSeen(true);
    }

    public void reset() {
    }
}
