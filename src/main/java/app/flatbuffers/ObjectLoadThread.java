/*
 * Worker that opens the task's source, reads it fully into memory and passes the bytes to the
 * task's parser. A non-null path wins and is opened from assets or the file system according to
 * fromAssets; otherwise a context plus a resource id other than -1 is used; otherwise the load
 * fails. Any exception becomes a LoaderError in myThreadError, and setResult is called either way,
 * with null on failure.
 */
package app.flatbuffers;

import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.task.composite.ResultTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class ObjectLoadThread extends ResultTask {
	final ObjectLoadTask task;

	ObjectLoadThread(ObjectLoadTask task) {
		this.task = task;
	}

	@Override
	protected void doRun() {
		InputStream stream = null;
		Object object = null;

		try {
			if (task.path != null) {
				if (task.fromAssets)
					stream = App.getInstance().getAssets()
							.open(task.path);
				else
					stream = new FileInputStream(new File(task.path));
			} else if (task.context != null && task.resourceId != -1)
				stream = task.context.getResources().openRawResource(
						task.resourceId);
			else
				throw new IllegalStateException("Unexpected input, myPath="
						+ task.path + ", myResourceId=" + task.resourceId);
			// Reads the stream to its end, so the parser sees the whole content.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The chunk size only bounds each read; read may return fewer bytes, so exactly count
			// bytes are copied each round.
			byte[] chunk = new byte[8192];
			int count;
			while ((count = stream.read(chunk)) != -1)
				out.write(chunk, 0, count);
			byte[] buffer = out.toByteArray();

			object = task.parser.parse(ByteBuffer.wrap(buffer));
		} catch (Exception error) {
			AppLog.error("doStart: error...\n" + error);
			LoaderError errorVo = new LoaderError("error",
					RsLocale.translate("Load error"));
			errorVo.setMessage(error.getMessage());
			myThreadError = errorVo;
		} finally {
			// Closing in finally releases the stream on both success and error; a failure to close
			// is ignored.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
		setResult(object);
	}
}
