/*
 * Suggestion content provider that returns a null cursor on TV devices and otherwise defers to
 * LocationSuggestionProvider's query.
 */
package yo.host.ui.location.organizer;

import android.database.Cursor;
import android.net.Uri;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;

public class GlobalLocationSuggestionProvider extends LocationSuggestionProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The log line is written before the TV check, so it appears on every device.
        AppLog.debug("GlobalLocationSuggestionProvider.query(), DeviceProfile.isTv=" + DeviceConfig.isTv);
        if (DeviceConfig.isTv) return null;
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
