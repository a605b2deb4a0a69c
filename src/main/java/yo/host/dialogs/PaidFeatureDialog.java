/*
 * Shows a dialog that offers a paid feature, built from state set beforehand: title, summary, an
 * optional image resource with localized image files, trial days left and an optional rewarded
 * video. Callers set it up through the constructor, the setters, isFree and initRewardedVideo,
 * then call showDialog with the callback that unlocks the feature. Listeners in the same package
 * read the activity, promoId, onPurchased and rewardedVideo fields. The unlock paths either run
 * onPurchased and cancel the dialog, or open the store through StoreLinks. Every way of closing
 * reaches PaidDialogDismissListener, which releases the rewarded video and signals statsTracker.
 */
package yo.host.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.runtime.DeviceConfig;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import rs.lib.util.StringUtils;
import yo.app.R;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;
import yo.app.view.ads.RewardedVideoWithFallbackController;

public class PaidFeatureDialog {
    private Dialog dialog;
    private String title;
    final Activity activity;
    private String summary;
    private String imageFolder;
    private String languages;
    private DialogInterface.OnDismissListener dismissListener = new PaidDialogDismissListener(this);
    Runnable onPurchased;
    /**
     * True by default. It shows the full-version notice and the unlock offers and hides the app
     * name box; false shows the app name instead.
     */
    public boolean isFree = true;
    /**
     * Dispatched with a null event each time the dialog is dismissed.
     */
    public Signal statsTracker = new Signal();
    /**
     * Zero means no trial. Any other value, negative ones included, shows the trial box with that
     * count.
     */
    private int daysLeft;
    int promoId;
    /**
     * -1 means no image: the image view stays hidden and gets no click handler.
     */
    private int imageResId = -1;
    /**
     * Null unless initRewardedVideo was called; set back to null when the reward finishes or the
     * dialog is dismissed.
     */
    RewardedVideoWithFallbackController rewardedVideo;

    public PaidFeatureDialog(Activity activity, String title, String summary, int promoId) {
        this.activity = activity;
        this.title = title;
        this.summary = summary;
        this.promoId = promoId;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    /**
     * Must be called before showDialog for the watch-video offer to appear. The finish listener
     * routes the result to onRewardFinished.
     */
    public void initRewardedVideo(RewardedVideoOwner owner, InterstitialOwner interstitialOwner) {
        this.rewardedVideo = new RewardedVideoWithFallbackController(this.activity, owner, interstitialOwner);
        this.rewardedVideo.onFinish.add(new RewardFinishListener(this));
    }

    /**
     * Stores onPurchased first because the listeners created below read it through this object.
     * Each call inflates a new layout and replaces the dialog reference.
     */
    public void showDialog(Runnable onPurchased) {
        this.onPurchased = onPurchased;
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View contentView = inflater.inflate(R.layout.paid_feature_dialog_layout, null);
        View appBox = contentView.findViewById(R.id.yowindow_box);
        appBox.setVisibility(this.isFree ? 8 : View.VISIBLE);
        TextView textView;
        String text;
        if(!this.isFree) {
            textView = (TextView)contentView.findViewById(R.id.app_name);
            text = RsLocale.translate("YoWindow Weather");
            textView.setText(text);
        }

        textView = (TextView)contentView.findViewById(R.id.title);
        textView.setText(this.title);
        textView = (TextView)contentView.findViewById(R.id.summary);
        textView.setVisibility(this.summary != null?View.VISIBLE:View.GONE);
        if(this.summary != null) {
            textView.setText(this.summary);
        }

        textView = (TextView)contentView.findViewById(R.id.full_version_notice);
        textView.setVisibility(this.isFree ? View.VISIBLE : View.GONE);
        if(this.isFree) {
            text = RsLocale.translate("Available in Full Version");
            textView.setText(text);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(contentView).setCancelable(true);
        AlertDialog alertDialog = builder.create();
        dialog = alertDialog;
        // The dismiss listener is attached before any button can close the dialog, so every close
        // path releases the rewarded video.
        dialog.setOnDismissListener(this.dismissListener);
        Button addButton = (Button)contentView.findViewById(R.id.add_button);
        addButton.setText(RsLocale.translate("Get Full Version"));
        addButton.setOnClickListener(new GetFullVersionListener(this, alertDialog));
        ImageView imageView = (ImageView)contentView.findViewById(R.id.image);
        if(this.imageResId != -1) {
            imageView.setImageDrawable(this.activity.getResources().getDrawable(this.imageResId));
            imageView.setOnClickListener(new ImageOpenStoreListener(this, alertDialog));
        }

        boolean portrait = this.activity.getResources().getConfiguration().orientation == 1;
        // The image shows only when an image resource is set. On phones it also needs portrait to
        // be true; on other devices it shows in both orientations.
        int imageVisibility = this.imageResId != -1 && (portrait || !DeviceConfig.isPhone)?View.VISIBLE:View.GONE;
        imageView.setVisibility(imageVisibility);
        text = RsLocale.languageOf(RsLocale.getLocale());
        // Ukrainian uses the Russian images
        if("uk".equals(text)) {
            text = "ru";
        }

        // Pick the image language from the supported list, falling back to English
        String value;
        // languages is a comma-separated list such as "en,ru,de". A locale of "fr" finds no match,
        // so "en" is used. If "en" is missing too, no file is loaded and the drawable set above
        // stays.
        if(this.languages != null) {
            String[] imageLanguages = this.languages.split(",");
            if(StringUtils.containsString(imageLanguages, text)) {
                value = text;
            } else {
                value = null;
            }

            if(value == null && StringUtils.containsString(imageLanguages, "en")) {
                value = "en";
            }
        } else {
            value = null;
        }

        if(value != null) {
            // Builds a path such as imageFolder/ru.jpg and loads it over the drawable set above,
            // with imageResId as the placeholder.
            value = this.imageFolder + "/" + value + ".jpg";
            ImageLoader.loadImage(this.activity, value, this.imageResId, imageView);
        }

        boolean hasTrial;
        if(this.daysLeft != 0) {
            hasTrial = true;
        } else {
            hasTrial = false;
        }

        contentView.findViewById(R.id.trial_box).setVisibility(hasTrial?View.VISIBLE:View.GONE);
        if(hasTrial) {
            TextView daysLeftView = (TextView)contentView.findViewById(R.id.trial_days_left_notice);
            // With daysLeft 7, the format call fills {0} with "7", giving the translated "7 days
            // left".
            value = RsLocale.format("{0} days left", "" + this.daysLeft);
            daysLeftView.setText(value);
            Button tryButton = (Button)contentView.findViewById(R.id.try_button);
            value = RsLocale.translate("Try");
            tryButton.setText(value);
            // Try runs onPurchased directly, then cancels the dialog.
            tryButton.setOnClickListener(new TryButtonListener(this, onPurchased, alertDialog));
        }

        // The reward box needs isFree and no trial: isFree with daysLeft 3 hides it, isFree with
        // daysLeft 0 shows it, and a paid dialog always hides it.
        int visibility = this.isFree ? View.VISIBLE : View.GONE;
        View rewardBox = contentView.findViewById(R.id.reward_box);
        rewardBox.setVisibility(visibility);
        if(this.isFree) {
            visibility = !hasTrial ? View.VISIBLE : View.GONE;
            rewardBox.setVisibility(visibility);
            if(!hasTrial) {
                TextView rewardTextView = (TextView)contentView.findViewById(R.id.watch_reward_text);
                value = RsLocale.translate("Watch a short video to unlock the feature");
                rewardTextView.setText(value);
                // Without a rewarded video, the explanation text is hidden.
                boolean canWatchVideo = this.rewardedVideo != null;
                rewardTextView.setVisibility(canWatchVideo ? View.VISIBLE : View.GONE);
                Button watchButton = (Button)contentView.findViewById(R.id.watch_reward_video);
                // Without a rewarded video the button unlocks the feature directly
                text = RsLocale.translate(canWatchVideo ? "Watch now" : "Try");
                watchButton.setText(text);
                watchButton.setOnClickListener(new WatchRewardListener(this, canWatchVideo, alertDialog));
            }
        }

        text = "Not now";
        value = RsLocale.translate(text);
        SpannableString notNowText = new SpannableString(value);
        // Underlines the whole translated text so the label reads as a link.
        notNowText.setSpan(new UnderlineSpan(), 0, notNowText.length(), 0);
        TextView notNowView = (TextView)contentView.findViewById(R.id.not_now);
        notNowView.setText(notNowText);
        notNowView.setOnClickListener(new NotNowListener(this, alertDialog));
        // A touch outside cancels the dialog, which still reaches the dismiss listener.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Reached only from WatchRewardListener, which is created in video mode only when
     * rewardedVideo was non-null as the dialog was built.
     */
    final void showRewardedVideo() {
        this.rewardedVideo.show();
    }

    /**
     * onPurchased runs only on success. Either way the video is released and the dialog cancelled,
     * so the dismiss listener then finds rewardedVideo already null.
     */
    void onRewardFinished(boolean success) {
        if(success) {
            this.onPurchased.run();
        }

        this.rewardedVideo.dispose();
        this.rewardedVideo = null;
        this.dialog.cancel();
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    /**
     * languages is a comma-separated list of language codes, each with a matching .jpg file in
     * imageFolder.
     */
    public void setImageInfo(String imageFolder, String languages) {
        this.imageFolder = imageFolder;
        this.languages = languages;
    }
}
