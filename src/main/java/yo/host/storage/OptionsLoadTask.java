/*
 * Loads options.json from the app's files directory into a newly created Options instance at
 * startup. The constructor picks the file, falling back to the ".oldFile" backup when the main
 * file is missing, or picks an asset file in test mode. onJsonParsed copies the parsed data into
 * Options, and doFinish marks it loaded and applies it even when reading failed, reporting the
 * error.
 */
package yo.host.storage;

import java.io.File;

import com.crashlytics.android.Crashlytics;

import app.runtime.AppLog;
import app.json.JsonDiskLoadTask;
import app.json.JsonHolder;
import app.task.composite.TaskEvent;
import yo.host.AppHost;

public class OptionsLoadTask extends JsonDiskLoadTask {
    public OptionsLoadTask() {
        Options options = Options.createWithPath(AppHost.getInstance().getContext().getFilesDir().getAbsolutePath() + "/options.json");
        if (Options.useTestOptions) {
            setAssetsPath("test_options.js");
            return;
        }
        String path = options.getPath();
        File file = new File(path);
        // Example: options.json absent but options.json.oldFile present loads the backup; with
        // neither, setSkipIfMissing lets the task go on without a file.
        if (!file.exists()) {
            File backup = new File(path + ".oldFile");
            if (backup.exists()) {
                file = backup;
            }
        }
        setFile(file);
        setSkipIfMissing(true);
    }

    @Override
    protected void onJsonParsed() {
        JsonHolder options = Options.getCurrentInstance();
        if (options == null) {
            throw new IllegalStateException("options is null");
        }
        if (this.data == null) {
            Crashlytics.setString("error", "" + getError());
            Crashlytics.logException(new IllegalStateException("OptionsLoadTask, myJson is null, skipped"));
            return;
        }
        options.setJson(this.data);
    }

    @Override
    protected void doFinish(TaskEvent event) {
        Options options = Options.getCurrentInstance();
        options.markLoaded(true);
        options.apply();
        if (!isSuccess()) {
            AppLog.logAnalyticsAssert("Options read, error", "error...\n" + getError().toString());
        }
    }
}
