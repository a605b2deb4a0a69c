/*
 * Records and reads the last Psi display time in the app's shared preferences rather than the
 * options JSON, as a GMT string from TimeUtil.formatGmt.
 */
package yo.host.storage;

import android.content.SharedPreferences;

import app.runtime.App;
import rs.lib.time.TimeUtil;

public class PsiDisplayPrefs {
    public static long getLastPsiDisplayTime() {
        SharedPreferences prefs = App.getInstance().getPreferences();
        String lastPsiDisplayTimeString = prefs.getString("psiDisplayTimestamp", null);
        return TimeUtil.parseGmt(lastPsiDisplayTimeString);
    }

    public static void recordPsiDisplay() {
        SharedPreferences prefs = App.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("psiDisplayTimestamp", TimeUtil.formatGmt(TimeUtil.now()));
        // commit writes synchronously before returning.
        editor.commit();
    }
}
