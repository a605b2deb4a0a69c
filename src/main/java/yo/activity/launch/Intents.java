/*
 * Launch helpers with fixed results: findMarker returns null, and both intent factories ignore
 * their arguments and return a new empty Intent.
 */
package yo.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

public class Intents {
    @Nullable
    public static Marker findMarker() {
        return null;
    }

    public static Intent createSimpleIntent(Context context) {
        return new Intent();
    }

    public static Intent createIntent(Context context, int code, boolean unpackLandscapeParams) {
        return new Intent();
    }
}
