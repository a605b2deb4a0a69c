/*
 * Picks the app's display locale at startup and loads its string tables. doRun reads the device
 * default locale, falls back to English when its language is absent from
 * AppConfig.SUPPORTED_LANGUAGES, and loads the tables. doFinish then installs the chosen code as
 * both the system and the current locale, so it relies on doRun having set the field.
 */
package yo.host.startup;

import android.content.Context;

import app.runtime.App;
import app.runtime.AppLog;
import app.locale.RsLocale;
import app.task.composite.ResultTask;
import app.task.composite.TaskEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import yo.app.R;

public class LocaleTask extends ResultTask {
    private String locale;
    private String language;

    @Override
    protected void doFinish(TaskEvent event) {
        super.doFinish(event);
        RsLocale.setSystemLocale(this.locale);
        RsLocale.setLocale(this.locale);
    }

    @Override
    protected void doRun() {
        this.locale = RsLocale.toLocaleCode(Locale.getDefault());
        boolean isDebug = AppLog.debugEnabled;
        this.language = RsLocale.languageOf(this.locale);
        // Example: a device language outside the supported list resets both fields to "en", so the
        // branch below is skipped and only the English table loads.
        if (new ArrayList<>(Arrays.asList(AppConfig.SUPPORTED_LANGUAGES)).indexOf(this.language) == -1) {
            this.locale = "en";
            this.language = "en";
        }
        Context context = App.getInstance().getContext();
        // English is always loaded first, tagged "en", so it is present even when a table for the
        // chosen locale is added next.
        RsLocale.loadLocale(context.getResources().openRawResource(R.raw.locale_en), "en");
        AppLog.debug("locale lang=" + this.language);
        if (this.language != null && !this.language.equals("en")) {
            RsLocale.loadLocale(context.getResources().openRawResource(R.raw.locale), this.locale);
        }
    }

    @Override
    protected void doStart() {
        super.doStart();
    }
}
