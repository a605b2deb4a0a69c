/*
 * Runs a deferred function's body from the deferrer, first marking it idle again (scheduled true)
 * so the body can defer itself anew. A null body, as after dispose, is logged and skipped.
 */
package app.thread;

import app.runtime.AppLog;
import com.crashlytics.android.Crashlytics;
import rs.lib.util.GeneralUtils;

class FunctionRunnable implements Runnable {
    final DeferredFunction deferred;

    FunctionRunnable(DeferredFunction deferred) {
        this.deferred = deferred;
    }

    @Override
    public void run() {
        DeferredFunction deferred = this.deferred;
        deferred.scheduled = true;
        if(deferred.function == null) {
            AppLog.error("myFunction is null, name=" + deferred.name + ", skipped");
            return;
        }
        try {
            deferred.function.run();
        } catch (Exception e) {
            // Rethrows unless this is a debug build with debugging off; only then are the name,
            // the creation stack and the failure sent to crash reporting instead.
            if(!AppLog.isDebugBuild || AppLog.debugEnabled) {
                throw e;
            }
            Crashlytics.setString("name", deferred.name);
            Crashlytics.setString("myDebugStackException", "" + GeneralUtils.stackTraceToString(deferred.creationStack));
            Crashlytics.setString("e", "" + GeneralUtils.stackTraceToString(e));
            Crashlytics.logException(e);
        }
    }
}
