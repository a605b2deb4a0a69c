/*
 * Handles the finish signal of a bitmap load for its owning texture task. It detaches itself from
 * the task, then reports cancellation, a load error or a missing pixel buffer to the owner.
 * Otherwise it stores the pixels on the texture and marks the owner done.
 */
package app.display;

import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.bitmap.BitmapRequestTask;
import app.bitmap.PixelBuffer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

class TextureLoadListener implements EventListener
{

	final TextureLoadTask owner;

	TextureLoadListener(TextureLoadTask o)
	{
		this.owner = o;
	}

	@Override
	public void onEvent(Event event)
	{
		owner.loadTask = null;

		BitmapRequestTask task = (BitmapRequestTask)((TaskEvent)event).getTask();

		task.onFinishSignal.remove(this);

		if (task.isCancelled())
		{
			// check task's cancel flag instead of status(isFinished)
			owner.cancel();
			return;
		}

		if (task.getError() != null)
		{
			owner.errorFinish(task.getError());
			return;
		}

		PixelBuffer pixelBuffer = task.getPixelBuffer();

		if (pixelBuffer == null)
		{
			String msg = "SimpleTextureLoadTask.onBitmapLoadFinish(), task.getBitmap() is null, path=" + owner.myBaseTexture.getPath()
					+ ", error=" + task.getError() + ", cancelled=" + task.isCancelled() + ", finished=" + task.isFinished();
			AppLog.error(msg);
			task.unload();
			owner.errorFinish(new LoaderError("error", msg));
			return;
		}

		// If the texture was disposed or already has a resource, the new pixels are unloaded
		// instead of being stored; the owner is still marked done.
		if (owner.myBaseTexture.isDisposed() || owner.myBaseTexture.getResource() != null)
		{
			task.unload();
		}
		else
		{
			owner.myBaseTexture.setResource(pixelBuffer);
		}

		owner.done();
	}

}
