/*
 * Task that finishes as soon as it starts; the context argument is not stored.
 */
package yo.activity;

import android.content.Context;
import app.task.composite.Task2;

public class StartupTask extends Task2 {

    public StartupTask(Context context) {
    }

    @Override
    protected void doStart() {
        done();
    }
}
