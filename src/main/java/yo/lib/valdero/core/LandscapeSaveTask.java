/*
 * Saves a landscape as a zip archive on a background thread, then records the saved path on the UI
 * thread. doInBackground first writes a temp file with three entries: the manifest JSON, the photo
 * and a PNG mask. The photo comes from the source URI, or else from the previously saved archive.
 * It then moves any existing gallery file aside as a ".old" backup, renames the temp file into
 * place and deletes the previous file. onPostExecute stores the returned path in the landscape
 * info and calls the listener, or shows a translated error toast when the result is null or empty.
 * deleteSource is read inside doInBackground, so setDeleteSource takes effect only if called
 * before execution.
 */
package yo.lib.valdero.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.locale.RsLocale;
import app.valdero.util.EraserLog;
import yo.lib.valdero.core.image.InputSource;
import yo.lib.valdero.core.image.UriInputSource;
import yo.lib.valdero.core.image.ZipInputSource;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * The String result is the absolute path of the saved archive on success, and null or "" on
 * failure.
 */
public class LandscapeSaveTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "PhotoLandscapeHelper::SaveLandscapeTask";

    private final Context context;
    private final PhotoData landscape;
    private final PhotoLandscapeHelper fileStore;
    private PhotoLandscapeHelper.CompletionListener listener;

    /**
     * When true, a successful save also removes the source behind sourceUri: a file delete for
     * "file" schemes, or a ContentResolver delete for "content" schemes.
     */
    private boolean deleteSource;

    public LandscapeSaveTask(Context context, PhotoData landscape, PhotoLandscapeHelper.CompletionListener listener) {
        this.landscape = landscape;
        this.listener = listener;
        this.context = context;

        // The helper maps a landscape to storage locations by a numeric kind; this task uses kind
        // 5 for the temp file, 1 for the gallery file and 3 for the thumbnail directory.
        fileStore = new PhotoLandscapeHelper(this.context);
    }

    @Override
    protected void onPostExecute(String result) {
        EraserLog.logInfo(TAG, "onPostExecute: result=%s", result);

        // Both null and "" reach this branch: null comes from directory or stale-temp failures,
        // and "" from later failures and exceptions.
        if(TextUtils.isEmpty(result)) {
            String errorText = RsLocale.translate("Error");
            Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
            return;
        }

        // Recording the new path lets a later save of the same landscape find this archive as its
        // previous file.
        landscape.landscapeInfo.setLocalPath(result);

        if(listener != null) {
            listener.onComplete();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected String doInBackground(String... params) {
        EraserLog.logInfo(TAG, "doInBackground");

        long start = System.currentTimeMillis();

        ZipOutputStream zos = null;
        ZipFile zipFile = null;
        try {
            LandscapeInfo photoLandscape = landscape.landscapeInfo;

            // Writing to a temp file first keeps the gallery file untouched if the archive write
            // fails midway.
            File temp = fileStore.getLandscapeFile(photoLandscape, 5);
            if (!temp.getParentFile().exists()) {
                EraserLog.logInfo(TAG, "doInBackground: creating temp directory");
                if (!temp.getParentFile().mkdirs())
                    return null;
            }
            if (temp.exists()) {
                EraserLog.logInfo(TAG, "doInBackground: removing previous temp file");
                if (!temp.delete())
                    return null;
                temp = fileStore.getLandscapeFile(photoLandscape, 5);
            }

            File dst = fileStore.getLandscapeFile(photoLandscape, 1);
            if (!dst.getParentFile().exists())
                if (!dst.getParentFile().mkdirs()) {
                    EraserLog.logInfo(TAG, "doInBackground: problem creating landscape gallery dir");
                    return null;
                }

            // The previous name and the destination name are compared without ".yla" to detect a
            // rename. For example, old "/g/a.yla" with destination "b.yla" makes oldFile the
            // gallery file named "a"; equal names make oldFile the destination itself.
            String oldPath = landscape.landscapeInfo.getLocalPath();
            File oldFile = null;

            if (oldPath != null) {
                Uri uri = Uri.parse("file://" + oldPath);
                String oldName = uri.getLastPathSegment().replace(".yla","");

                String newName = dst.getName().replace(".yla","");


                if (!newName.equals(oldName)) {
                    EraserLog.logInfo(TAG, "doInBackground: file renamed from %s to %s", oldName, newName);
                    oldFile = fileStore.getLandscapeFileByName(oldName,1);
                } else {
                    oldFile = dst;
                }
                // The thumbnail of the previous file is removed so no thumbnail of the old content
                // remains; a failed delete is only logged.
                String thumbFilePath = oldFile.getName() + ".thumb_new2";
                File thumbFile = new File(fileStore.getStorageDirectory(3), thumbFilePath);

                if (thumbFile.exists()) {
                    EraserLog.logInfo(TAG, "doInBackground: deleting thumb %s", thumbFile.getAbsolutePath());
                    if (!thumbFile.delete())
                        EraserLog.logInfo(TAG, "doInBackground: Can't delete existing thumbnail!");
                }
            }

            // -1 marks an unset horizon; it becomes 500 and is written back before the manifest is
            // serialized, while a value such as 320 is kept unchanged.
            int horizonLevel = -1 != photoLandscape.getManifest().getHorizonLevel() ?
                    photoLandscape.getManifest().getHorizonLevel() : 500;
            photoLandscape.getManifest().setHorizonLevel(horizonLevel);

            EraserLog.logInfo(TAG, "doInBackground: writing landscape file ...");
            FileOutputStream fos = new FileOutputStream(temp);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            // Level 0 turns off compression for deflated entries such as the manifest.
            zos.setLevel(0);

            ZipEntry ze = new ZipEntry("landscape.ywlj");
            zos.putNextEntry(ze);
            photoLandscape.getManifest().saveJson(zos);
            zos.closeEntry();

            CRC32 crc = new CRC32();

            ze = new ZipEntry("photo.jpg");
            // A STORED entry needs its size, compressed size and CRC before putNextEntry, or
            // ZipOutputStream throws; configurePhotoBlobZipEntry receives the entry before that
            // call.
            ze.setMethod(ZipOutputStream.STORED);

            ZipEntry photoZipEntry;

            EraserLog.logInfo(TAG, "doInBackground: writing photo blob entry ...");
            InputSource inputSource;
            if (landscape.hasSourceUri()) {
                inputSource = new UriInputSource(context, landscape.sourceUri);
            } else {
                // Without a source URI, photo.jpg is read from the previous archive. If there was
                // no previous path, oldFile is null and the resulting exception ends the task with
                // "". zipFile stays open until the finally block because the input source reads
                // from it in writePhotoBlob.
                zipFile = new ZipFile(oldFile.getAbsolutePath());
                photoZipEntry = zipFile.getEntry("photo.jpg");
                inputSource = new ZipInputSource(photoZipEntry, zipFile);
            }

            // PHOTO
            fileStore.configurePhotoBlobZipEntry(inputSource, ze);
            zos.putNextEntry(ze);
            fileStore.writePhotoBlob(zos, inputSource);
            zos.closeEntry();

            // MASK
            ze = new ZipEntry("mask.png");
            ze.setMethod(ZipOutputStream.STORED);
            Bitmap resultBitmap = landscape.previewBitmap;
            // With no preview, the mask is a fully transparent ARGB bitmap the size of
            // resultBitmap.
            if (resultBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                resultBitmap = Bitmap.createBitmap(landscape.resultBitmap.getWidth(), landscape.resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                resultBitmap.eraseColor(Color.TRANSPARENT);
            }
            resultBitmap.setHasAlpha(true);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            // Only a bitmap created here is recycled; the preview bitmap stays in use by the
            // landscape.
            if (resultBitmap != landscape.previewBitmap) {
                resultBitmap.recycle();
            }
            // The PNG is buffered in memory so its size and CRC are known before the STORED entry
            // header is written.
            ze.setSize(os.size());
            ze.setCompressedSize(os.size());
            byte[] entryData = os.toByteArray();
            crc.reset();
            crc.update(entryData);
            ze.setCrc(crc.getValue());

            zos.putNextEntry(ze);
            zos.write(entryData, 0, entryData.length);
            zos.closeEntry();

            // The existing gallery file is kept as a ".old" backup until the new archive is in
            // place, and oldFile now points at that backup.
            if (dst.exists()) {
                oldFile = new File(dst.getAbsolutePath() + ".old");
                if (!dst.renameTo(oldFile)) {
                    EraserLog.logInfo(TAG, "doInBackground: Can't save old file: " + dst);
                    return "";
                }
                dst = fileStore.getLandscapeFile(photoLandscape, 1);
            }

            EraserLog.logInfo(TAG, "doInBackground: saving to gallery landscape file");
            // A failed move puts the ".old" backup back in place and aborts with "", keeping
            // oldFile.
            if (!temp.renameTo(dst)) {
                EraserLog.logWarning(TAG, "doInBackground: moving temp new file to gallery FAILED!!!");
                File backup = new File(dst.getAbsolutePath() + ".old");
                // The backup is restored only when it is the one made just above, which is when
                // oldFile equals it.
                if (backup.equals(oldFile) && !backup.renameTo(dst)) {
                    EraserLog.logWarning(TAG, "doInBackground: Can't restore old file: " + backup);
                }
                return "";
            }

            // On success, this removes the backup or the differently named previous archive.
            if (oldFile != null) {
                EraserLog.logInfo(TAG, "doInBackground: removing previous file");
                oldFile.delete();
            }

            EraserLog.logInfo(TAG, "doInBackground: finished in %d ms", System.currentTimeMillis() - start);

            // Source deletion runs only after the new archive is in place, so a failed save never
            // loses the source.
            if (deleteSource) {
                boolean deleted = false;
                if (landscape.sourceUri.getScheme().startsWith("file")) {
                    String path = landscape.sourceUri.getPath();
                    File file = new File(path);
                    deleted = file.delete();
                } else if (landscape.sourceUri.getScheme().startsWith("content")) {
                    int res = context.getContentResolver().delete(landscape.sourceUri, null, null);
                    deleted = res > 0;
                }

                EraserLog.logInfo(TAG, "doInBackground: removing source %s success=%b", landscape.sourceUri, deleted);
            }

            // The path is taken from dst after the rename, so it names the gallery file rather
            // than the temp file.
            return dst.getAbsolutePath();
        } catch (Exception e) {
            EraserLog.logInfo(TAG, "doInBackground: error " + e);
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(zos);
            IoUtils.closeSilently(zipFile);
        }
        // Reached only after an exception; the finally block has already closed both streams.
        return "";
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public void setListener(PhotoLandscapeHelper.CompletionListener listener) {
        this.listener = listener;
    }

}
