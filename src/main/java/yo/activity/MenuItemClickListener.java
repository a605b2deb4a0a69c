/*
 * Handles taps on the observer panel's menu by the entry's numeric action code: it opens screens,
 * dialogs and links, or changes panel state, and then rebuilds the panel. Radar (action 12) opens
 * directly when the trial manager reports unlocked or an active trial. Otherwise a paid-feature
 * dialog shows a promo day counter kept in SettingsPrefs, and it offers a rewarded video once that
 * counter is at or below zero and over 30 minutes have passed since the last showing.
 */
package yo.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import app.runtime.ActionKeys;
import app.runtime.App;
import app.runtime.AppLog;
import app.locale.RsLocale;
import rs.lib.time.TimeUtil;
import yo.app.R;
import yo.host.AdsManager;
import yo.host.AppHost;
import yo.host.dialogs.PaidFeatureDialog;
import yo.host.dialogs.StoreLinks;
import yo.host.startup.TrialManager;
import yo.host.storage.SettingsPrefs;
import yo.host.ui.options.WeatherSettingsActivity;
import yo.lib.model.location.LocationInfo;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final ObserverPanel host;

    MenuItemClickListener(ObserverPanel host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        AdsManager ads = AppHost.getInstance().getAdsManager();
        ObserverPanel.MenuEntry entry = this.host.entries.get(i);
        // Entries in state 1 return before anything else, including the final rebuild.
        if (entry.state == 1) {
            return;
        }
        TrialManager trial = AppHost.getInstance().getModel().getTrialManager();
        int action = entry.action;
        AppHostModel hostModel = this.host.fragment.getGlController();
        if (action == 12) {
            LocationInfo locationInfo = this.host.fragment.getLocationInfo();
            if (locationInfo != null) {
                locationInfo.isUsa();
            }
            boolean radarAvailable = true;
            // The radar is unavailable only when the feature is neither unlocked nor in an active
            // trial.
            if (!trial.isUnlocked() && !trial.isTrialActive()) {
                radarAvailable = false;
            }
            if (radarAvailable) {
                this.host.fragment.openRadar();
            } else {
                long now = TimeUtil.now();
                long lastShownTime = SettingsPrefs.getLastShownTime();
                // Debug builds reset the promo count to 0 on every tap.
                if (AppLog.debugEnabled) {
                    SettingsPrefs.setPromoCount(0);
                }
                int promoCounter = SettingsPrefs.getPromoCount();
                // Count down the remaining promo days once per new day
                if (promoCounter != 0 && TimeUtil.getDayDelta(lastShownTime, now) != 0 && lastShownTime != 0) {
                    // The lastShownTime != 0 test keeps a never-shown dialog from counting down;
                    // for example, count 3 with a last showing yesterday becomes 2 and is saved.
                    promoCounter--;
                    SettingsPrefs.setPromoCount(promoCounter);
                }
                PaidFeatureDialog dialog = new PaidFeatureDialog(this.host.fragment.getActivity(), RsLocale.translate("Radar") + "/" + RsLocale.translate("Map"), RsLocale.translate("See where rain and clouds are moving."), 3);
                dialog.setImageResId(R.drawable.radar_preview);
                dialog.setImageInfo("http://images.example/img/forever/radar_preview", "ru");
                dialog.setDaysLeft(promoCounter);
                // A negative counter is sent to Crashlytics as a non-fatal exception with the
                // value attached; the dialog is still shown.
                if (promoCounter < 0) {
                    Crashlytics.setLong("daysLeft", (long) promoCounter);
                    Crashlytics.logException(new Exception("daysLeft < 0"));
                }
                if (AppLog.debugEnabled) {
                    // Zeroing the time in debug builds turns off the rewarded-video branch below.
                    lastShownTime = 0;
                }
                // 1.8E6 ms is 30 minutes: counter 0 with a last showing 40 minutes ago (2.4E6 ms)
                // adds the rewarded video, while 20 minutes ago does not.
                if (promoCounter <= 0 && lastShownTime != 0 && ((double) (now - lastShownTime)) > 1.8E6d) {
                    dialog.initRewardedVideo(hostModel.createUiPreloadTask(), hostModel.getInterstitialOwner());
                }
                // TimeSyncRunnable gets the same now value that the checks above used.
                dialog.showDialog(new TimeSyncRunnable(this, now));
            }
        }
        // The checks are split across several if chains, but each code matches at most one branch.
        // Every path except the website branch of action 10 reaches the rebuild.
        if (action == 14) {
            hostModel.getBridge().showMenu();
        }
        if (action == 15) {
            this.host.glThread.post(new RewardedVideoRunnable(this, hostModel));
        } else if (action == 21) {
            this.host.fragment.setupHomeSearch();
        } else if (action == 17) {
            this.host.fragment.openLandscapeOrganizer(null);
        } else if (action == 20) {
            this.host.fragment.startActivity(new Intent(this.host.getContext(), WeatherSettingsActivity.class));
        }
        if (action == 1) {
            this.host.fragment.openOptionsActivity();
        }
        if (action == 2) {
            this.host.refresh();
        } else if (action == 3) {
            this.host.fragment.releaseLandscapeTask();
        } else if (action == 4) {
            this.host.toggle();
        } else if (action == 5) {
            Bundle event = new Bundle();
            event.putString("name", "menu_open_wallpaper");
            App.getInstance().analytics.logEvent(ActionKeys.ACTION, event);
            this.host.fragment.openLiveWallpaperPicker();
        } else if (action == 10) {
            Bundle event = new Bundle();
            event.putString("name", "menu_rate");
            App.getInstance().analytics.logEvent(ActionKeys.ACTION, event);
            SettingsPrefs.onRateClicked();
            // With "five_star_trick" enabled, rating turns on the weather controller and the panel
            // rebuilds; otherwise the website opens and the method returns without a rebuild.
            if (ads.isFeatureEnabled("five_star_trick")) {
                this.host.fragment.getWeatherController().setEnabled(true);
            } else {
                this.host.fragment.openWebsite();
                return;
            }
        } else if (action == 11) {
            this.host.fragment.openLocationSearch(null, false);
        } else if (action == 18) {
            String myFbUrl = ads.getString("fb_reader_menu_item_url");
            // When the remote config has no URL, the item only rebuilds; the analytics event is
            // logged only after startActivity returns.
            if (myFbUrl != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(myFbUrl));
                host.getContext().startActivity(intent);
                Bundle event = new Bundle();
                event.putString("name", "fb_reader_menu_item_tap");
                App.getInstance().analytics.logEvent(ActionKeys.ACTION, event);
            }
        } else if (action == 19) {
            StoreLinks.openUnlock((Context) this.host.fragment.getActivity());
        } else if (action == 16) {
            String myNotificationUrl = ads.getString("overflow_notification_url");
            // When no URL is configured, nothing opens; when no app can handle the URL, a
            // translated "Error" toast is shown.
            if (myNotificationUrl != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(myNotificationUrl));
                try {
                    host.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this.host.getContext(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (action == 101) {
            this.host.fragment.getLocationHelper().refresh();
        }
        if (action == 102) {
            this.host.reload();
        }
        // Rebuilds after every handled action, so entry states and labels reflect the change.
        host.rebuild();
    }    
}
