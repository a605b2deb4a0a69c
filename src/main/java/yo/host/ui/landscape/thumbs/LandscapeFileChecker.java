/*
 * Queries the content resolver for a Uri's display name and decides whether it can be taken as a
 * landscape file, returning null to reject it and otherwise reporting whether it is a content Uri
 * or a local file.
 */
package yo.host.ui.landscape.thumbs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class LandscapeFileChecker {
    @Nullable
    public static FileCheckResult checkFile(Context context, Uri uri) {
        boolean invalid = false;
        boolean contentUri = false;

        // A null cursor, an empty result or an empty name leaves both flags false, so the result
        // reports a local file.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                if (!TextUtils.isEmpty(displayName)) {
                    if (displayName.endsWith(".yla")) {
                        // A .yla name is flagged as content only when the Uri scheme starts with
                        // content; with any other scheme it counts as local.
                        contentUri = uri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT);
                    } else if (!displayName.endsWith(".jpeg") &&
                            !displayName.endsWith(".jpg") &&
                            !displayName.endsWith(".png")) {
                        invalid = true;
                    }
                }
            }
            cursor.close();
        }

        if (invalid) {
            return null;
        }

        FileCheckResult result = new FileCheckResult();
        result.contentUri = contentUri;
        // localFile is always the inverse of contentUri.
        result.localFile = !contentUri;
        return result;
    }

    public static class FileCheckResult {
        public boolean localFile;
        public boolean contentUri;
    }
}
