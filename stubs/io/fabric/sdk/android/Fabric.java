// Stand-in for the Fabric kit loader (not served): with() records that a kit was started, which
// isInitialized() then reports.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean ourInitialized = false;

    public static synchronized void with(Context context, Object... kits) {
        ourInitialized = true;
    }

    public static synchronized boolean isInitialized() {
        return ourInitialized;
    }
}
