/*
 * Static helpers that leave the app for store, purchase or uninstall screens. openPromo and
 * openUnlock ask the license manager's billing service whether billing is available. If it is,
 * they start the in-app intent from Intents.createIntent; if not, they fall back to the store URL
 * from AppConfig. openUrl starts a view intent for any link, retries with a fixed store details
 * page when no activity handles it, and logs the click to two analytics sinks. showUninstallPrompt
 * asks the user to remove the other edition when settings call for it.
 */
package yo.host.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.runtime.App;
import app.locale.RsLocale;
import yo.activity.launch.Intents;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.storage.SettingsPrefs;

public class StoreLinks {
    /**
     * Returns without showing anything unless settings allow the uninstall offer. The dialog can't
     * be cancelled, so the only way out is the uninstall button.
     */
    public static void showUninstallPrompt(Activity activity) {
        if(!SettingsPrefs.shouldOfferFreeUninstall()) {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        String title = RsLocale.translate("Uninstall \"YoWindow Free\"");
        String message = RsLocale.translate("You have both Full and Free editions of YoWindow installed.") + "\n" + RsLocale.translate("Please, uninstall YoWindow Free, to avoid the confusion.");
        dlg.setMessage(message).setCancelable(false).setTitle(title).setPositiveButton(RsLocale.translate("Uninstall \"YoWindow Free\""), new UninstallListener(activity));
        dlg.create().show();
    }

    /**
     * Passes false as the last argument, while openUnlock passes true with promo id 0.
     */
    public static Intent getPromoIntent(Context context, int promoId) {
        return Intents.createIntent(context, promoId, false);
    }

    public static void openPromo(Context context, int promoId) {
        Intent intent = getUnlockIntent(context, promoId);
        context.startActivity(intent);
    }

    private static Intent getFallbackIntent(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        String url = AppConfig.getBasicStoreUrl();
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        return intent;
    }

    public static void openStorePage(Context context) {
        String url = "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free";
        openUrl(context, url);
    }

    private static Intent buildViewIntent(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        return intent;
    }

    public static void openFallbackUrl(Context context) {
        String url = AppConfig.getBasicStoreUrl();
        openUrl(context, url);
    }

    /**
     * Billing availability picks the target: unavailable billing gives a view intent for the basic
     * store URL, otherwise the promo intent for promoId.
     */
    public static Intent getUnlockIntent(Context context, int promoId) {
        boolean ok = AppHost.getInstance().getModel().getLicenseManager().getBillingService().isAvailable();
        if(!ok) {
            return getFallbackIntent(context);
        } else {
            return getPromoIntent(context, promoId);
        }
    }

    public static void openUnlock(Context context) {
        boolean ok = AppHost.getInstance().getModel().getLicenseManager().getBillingService().isAvailable();
        if(ok) {
            Intent intent = Intents.createIntent(context, 0, true);
            context.startActivity(intent);
        } else {
            openFallbackUrl(context);
        }
    }

    /**
     * Logs the analytics events after either intent starts. If starting the store page also fails,
     * that exception propagates and nothing is logged.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = buildViewIntent(context, url);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No app can handle the link, open the Play Store web page instead
            String storeUrl = "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free";
            Intent storeIntent = new Intent("android.intent.action.VIEW");
            storeIntent.setFlags(268435456);
            Uri storeUri = Uri.parse(storeUrl);
            storeIntent.setData(storeUri);
            context.startActivity(storeIntent);
        }

        App.getInstance().analytics.logEvent("click_open_unlimited_in_store", new Bundle());
        AppHost.getInstance().analytics.logEvent("click_open_unlimited_in_store", null);
    }

    /**
     * Unlike openUrl, this has no fallback, so a uri that no activity handles throws
     * ActivityNotFoundException to the caller.
     */
    public static void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        intent.addFlags(268435456);
        activity.startActivity(intent);
    }
}
