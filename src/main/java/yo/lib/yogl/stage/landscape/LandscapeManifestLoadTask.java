/*
 * Loads a landscape manifest and records it in the shared LandscapeInfoCollection. A local
 * landscape's manifest is read straight from its user file path. Otherwise a cached download of
 * landscape.ywlj into the landscape/<short id> directory runs first, and a disk-load task for that
 * directory is queued only if the download succeeds. A successful disk load stores the manifest
 * and its local path on the matching LandscapeInfo, creating one if none exists. A retry deletes
 * whatever exists at the directory path, then loads again.
 */
package yo.lib.yogl.stage.landscape;

import android.net.Uri;
import android.support.annotation.NonNull;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.download.CachedFileTask;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.io.File;

import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

public class LandscapeManifestLoadTask extends CompositeTask {

    @NonNull
    private String landscapeId;

    public LandscapeManifestLoadTask(@NonNull String landscapeId) {
        this.landscapeId = landscapeId;
        this.userCanRetryAfterError = true;
    }

    private void addDiskLoadTask(Uri url) {
        Task2 diskLoadTask = new LandscapeManifestDiskLoadTask(url);
        diskLoadTask.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // The cast holds because this listener is attached only to the disk-load task
                // created just above.
                LandscapeManifestDiskLoadTask task = (LandscapeManifestDiskLoadTask) ((TaskEvent) e).getTask();
                if (task.isSuccess()) {
                    LandscapeManifest manifest = task.getResult();
                    onManifestLoaded(manifest, task.getUrl());
                }
            }
        });
        add(diskLoadTask, false, "successive");
    }

    private void afterDownload() {
        Uri url = composeLandscapeDirUrl();
        addDiskLoadTask(url);
    }
    
    private Uri composeLandscapeDirUrl() {
        // Same directory the download in load writes into, so the disk load reads the downloaded
        // files.
        File dir = LandscapeServer.resolveFile("landscape/" + PhotoLandscape.parseShortId(landscapeId));
        return Uri.parse("file://" + dir.getAbsolutePath());
    }
    
    private void load(boolean abortPrevious) {
        if (LandscapeInfo.isLocal(landscapeId)) {
            String path = "file://" + LandscapeInfo.resolveUserFilePath(landscapeId);
            Uri url = Uri.parse(path);
            addDiskLoadTask(url);
            return;
        }
        String shortId = PhotoLandscape.parseShortId(landscapeId);
        String remoteUrl = LandscapeServer.resolvePhotoFileUrl(shortId, "landscape.ywlj");
        File parent = LandscapeServer.resolveFile("landscape/" + shortId);
        final CachedFileTask downloadTask = new CachedFileTask(remoteUrl, parent);
        // Only a retry can pass true here; the initial load in doInit passes false.
        downloadTask.manual = abortPrevious;
        downloadTask.onFinishCallback = new Task2.TaskFinishListener() {
            @Override
            public void onFinish(TaskEvent e) {
                // A failed download queues no disk load, so no manifest is recorded.
                if (!downloadTask.isSuccess()) return;
                afterDownload();
            }
        };
        this.add(downloadTask, false, "successive");
    }

    private void onManifestLoaded(LandscapeManifest manifest, Uri url) {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        LandscapeInfo info = collection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            collection.put(info);
        }
        info.setManifest(manifest);
        info.setLocalPath(url.toString().replace("file://", ""));
    }

    @Override
    protected void doInit() {
        super.doInit();
        load(false);
    }

    @Override
    protected void doRetry(boolean manual) {
        Uri url = composeLandscapeDirUrl();
        // The Uri path has no scheme, giving back the absolute directory path.
        File file = new File(url.getPath());
        if (file.exists()) {
            file.delete();
        }
        this.load(manual);
    }

    @NonNull
    public String getLandscapeId() {
        return landscapeId;
    }
}
