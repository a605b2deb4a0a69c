/*
 * Holds the UI locale and the system locale as static state, together with per-locale term maps
 * loaded from JSON and right-to-left flags. setLocale records the locale, derives the RTL flags
 * from its language part and then notifies listeners through localeNotifier. loadLocale and
 * putTranslations fill the term maps. translate looks a term up in the current locale, then in
 * "en", and otherwise returns the term itself; it needs both setLocale and setSystemLocale to have
 * been called first. format fills {n} placeholders in a translated template.
 */
package app.locale;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.json.JsonUtil;
import app.runtime.AppLog;
import app.runtime.Translator;
import app.runtime.event.Signal;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class RsLocale {

    /**
     * Maps a locale code to that locale's term-to-translation map.
     */
    private static Map<String, Map<String,String>> ourTerms;

    public static Signal localeNotifier;
    public static Translator translator;

    private static String ourLocale;
    private static String ourSystemLocale;
    private static boolean initialized = false;

    // used for right-to-left languages support
    public static boolean ourRightToLeft;
    public static boolean ourRightToLeftLanguage;

    static {
        localeNotifier = new Signal();
        ourTerms = new HashMap<>();

        ourLocale = null;
        ourSystemLocale = null;

        ourRightToLeft = false;
        ourRightToLeftLanguage = false;
    }

    /**
     * The flags are derived from the language part only, so "ar-EG" and "fa" set right-to-left and
     * "en-US" clears it. Listeners are dispatched after every field has been updated.
     */
    public static void setLocale(String locale) {
        AppLog.recordCrash("RSLocale", "setLocale: %s", locale);
        ourLocale = locale;
        initialized = true;

        String language = languageOf(locale);

        boolean isArabic = GeneralUtils.equalsNullSafe(language, "ar");
        boolean isFarsi = GeneralUtils.equalsNullSafe(language, "fa");

        // true for right-to-left languages support
        ourRightToLeftLanguage = isArabic || isFarsi;
        ourRightToLeft = ourRightToLeftLanguage;

        localeNotifier.dispatch(null);
    }

    public static boolean isInitialized() {

        return initialized;
    }

    /**
     * Decided by the system locale, not the UI locale. Its language part is lowercased and matched
     * against "ru" and "uk".
     */
    public static boolean isCyrillic() {

        String lang;
        lang = RsLocale.languageOf(RsLocale.getSystemLocale());

        if (lang == null) return false;
        lang = lang.toLowerCase(Locale.getDefault());
        if ("ru".equals(lang) || "uk".equals(lang)) return true;
        return false;
    }

    public static boolean isFinnish() {

        String lang;
        lang = RsLocale.languageOf(RsLocale.getSystemLocale());

        if (lang == null) return false;
        lang = lang.toLowerCase(Locale.getDefault());

        if ("fi".equals(lang)) return true;
        return false;
    }

    /**
     * Exact, case-sensitive comparisons against the whole system locale code.
     */
    public static boolean isEnglishUK() {
        String systemLocale = getSystemLocale();
        if ("en-UK".equals(systemLocale)) return true;
        if ("en-GB".equals(systemLocale)) return true;
        return false;
    }

    public static boolean isEnglishUS() {
        String systemLocale = getSystemLocale();
        if ("en-US".equals(systemLocale)) return true;
        return false;
    }

    public static void setSystemLocale(String systemLocale) {
        ourSystemLocale = systemLocale;
    }

    public static String getSystemLocale() {
        return ourSystemLocale;
    }

    public static String getLocale() {
        return ourLocale;
    }

    /**
     * Strips the region only when the hyphen is at index 2, so "pt-BR" becomes "pt" while "chs"
     * and "fil-PH" are returned unchanged. Null and "" are returned as given.
     */
    public static String languageOf(String locale) {
        if (locale == null || locale.equals("")) return locale;
        int i = locale.indexOf("-");
        if (i == 2) return locale.substring(0, 2);
        return locale;
    }

    /**
     * English returns "Done" directly. In other languages, a "Done" that comes back unchanged from
     * translate is replaced by the translation of "Finish".
     */
    public static String getDoneText() {
        if ("en".equals(languageOf(ourLocale))) return "Done";
        String done = translate("Done");
        if (GeneralUtils.equalsNullSafe(done, "Done")) return translate("Finish");

        return done;
    }

    /**
     * A read failure, a parse failure or an empty stream is logged and leaves the stored terms
     * untouched. The stream is not closed here.
     */
    @WorkerThread
    public static void loadLocale(InputStream in, String locale) {
        JSONObject terms;
        try {
            terms = JsonUtil.readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            terms = null;
        } catch (JSONException e) {
            e.printStackTrace();
            terms = null;
        }
        if (terms == null) {
            AppLog.error("locale was not found, locale=" + locale);
            return;
        }

        try {
            putTranslations(locale, terms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier map for the same locale entirely; it does not merge.
     */
    public static void putTranslations(String locale, JSONObject terms) throws JSONException {
        Map<String,String> translations = parseTranslations(terms);
        ourTerms.put(locale, translations);
    }

    /**
     * Only string values are kept, so nested objects, arrays and numbers are skipped.
     */
    private static Map<String,String> parseTranslations(JSONObject rs) throws JSONException {
        Map<String,String> translations = new HashMap<>();
        for (Iterator<String> i = rs.keys(); i.hasNext(); ) {
            String key = i.next();
            Object oo = rs.get(key);
            if (!(oo instanceof String)) continue;
            String translation = (String)oo;
            translations.put(key, translation);
        }
        return translations;
    }

    /**
     * Throws unless both setLocale and setSystemLocale have run. A missing or empty translation
     * falls back to the term itself, so "Foo" with no entry gives "Foo".
     */
    public static String translate(String term) {
        if (ourLocale == null) {
            throw new IllegalStateException("ourLocale is null");
        }
        if (ourSystemLocale == null) {
            throw new IllegalStateException("ourSystemLocale is null");
        }
        String translation = lookup(term);
        if (!TextUtils.isEmpty(translation)) return translation;
        return term;
    }

    /**
     * Tries the current locale first, then "en". The result may be null or empty, and a null
     * ourLocale finds no map, so only "en" is searched.
     */
    static public String lookup(String term) {
        Map<String, String> terms = ourTerms.get(ourLocale);
        String translation;
        if(terms != null) {
            translation = terms.get(term);
        } else {
            translation = null;
        }
        if(TextUtils.isEmpty(translation)) {
            terms = ourTerms.get("en");
            if(terms != null) {
                translation = terms.get(term);
            }
        }
        return translation;
    }

    /**
     * Reads one character at a time. A "{" starts a placeholder, digits collect into its index,
     * and "}" inserts params[index]. For example, "{0} of {1}" with ("3","5") gives "3 of 5". An
     * index that is not smaller than params.length is logged, and the placeholder is dropped.
     */
    public static String format(String key, String ... params) {
        String format = translate(key);
        int size = format.length();
        String str = "";
        String varName = "";
        boolean varMode = false;
        for(int i = 0; i < size; i++) {
            String ch = format.substring(i, i+1);
            // Parsing a single character gives 0 to 9 for a digit; any other character throws and
            // leaves -1.
            int intValue = -1;
            try {
                intValue = Integer.parseInt(ch);
            }
            catch (NumberFormatException e) {}

            if(varMode) {
                if(intValue != -1) {
                    varName += intValue;
                    continue;
                }

                if ("}".equals(ch)) {
                    int index = -1;
                    try {
                        index = Integer.parseInt(varName);
                    } catch (NumberFormatException e) {
                    }
                    if (index < 0 || index + 1 > params.length) {
                        AppLog.error("Unexpected index value, index=" + index + ", arguments.length=" + params.length + ", key=" + key);
                        varMode = false;
                        continue;
                    }

                    str += params[index];
                    varName = "";
                    varMode = false;
                    continue;
                }
            }

            if("{".equals(ch)) {
                varMode = true;
                continue;
            }

            str += ch;
            varMode = false;
        }

        return str;
    }

    /**
     * Joins the language and, when present, "-country", so ("pt","BR") gives "pt-BR" and ("de")
     * gives "de". Some results are then mapped to the app's own codes: mainland Chinese becomes
     * "chs", Hong Kong and Taiwan become "cht", "nb-NO" becomes "no-NO", and Java's "in-ID" for
     * Indonesian becomes "id".
     */
    public static String toLocaleCode(Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if(country != null && !GeneralUtils.equalsNullSafe(country, "")) {
            lang = lang + "-" + country;
        }

        if ("zh-CN".equals(lang)) lang = "chs";
        if ("zh-HK".equals(lang)) lang = "cht";
        if ("zh-TW".equals(lang)) lang = "cht";

        if ("nb-NO".equals(lang)) lang = "no-NO";

        if ("in-ID".equals(lang)) lang = "id";



        return lang;
    }
}
