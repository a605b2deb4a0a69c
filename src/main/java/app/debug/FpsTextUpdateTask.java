/*
 * Formats the counters stored on FpsOverlay, plus heap, native and texture memory, into the
 * overlay's reused buffer and shows them in its text view. It returns early when any link from
 * fragment to renderer is missing.
 */
package app.debug;

import app.main.view.LandscapeView;
import rs.lib.util.ByteBufferUtil;

class FpsTextUpdateTask implements Runnable {
	final FpsOverlay owner;

	FpsTextUpdateTask (FpsOverlay owner) { super();
		this.owner = owner;
	}

	@Override
	public void run () {
		if (this.owner.activity == null || this.owner.activity.getGlController() == null || this.owner.activity.getGlController().getStageHolder() == null) {
			return;
		}
		LandscapeView stageView = this.owner.activity.getGlController().getStageHolder().screen;
		if (stageView == null || stageView.renderer == null) {
			return;
		}
		// The shared buffer is cleared with setLength(0) and refilled on each run rather than
		// reallocated.
		this.owner.textBuffer.setLength(0);
		this.owner.textBuffer.append("FPS: ");
		this.owner.textBuffer.append(this.owner.fps);
		this.owner.textBuffer.append("\n");
		this.owner.textBuffer.append("Draw count: ");
		this.owner.textBuffer.append(this.owner.drawCount);
		this.owner.textBuffer.append("\n");
		this.owner.textBuffer.append("Quad count: ");
		this.owner.textBuffer.append(this.owner.quadCount);
		this.owner.textBuffer.append("\n");
		// Byte counts are divided by 1048576 as longs before the cast, so each figure is whole
		// megabytes. For example, 157286400 bytes gives 150.0, and the floor-times-100 rounding
		// below leaves it unchanged.
		double totalM = (double) (Runtime.getRuntime().totalMemory() / 1048576L);
		double freeM = (double) (Runtime.getRuntime().freeMemory() / 1048576L);
		double maxM = (double) (Runtime.getRuntime().maxMemory() / 1048576L);
		this.owner.textBuffer.append("Memory: ");
		// Used heap is total minus free, and the figure after the slash is the heap maximum.
		this.owner.textBuffer.append(Math.floor((totalM - freeM) * 100.0D) / 100.0D);
		this.owner.textBuffer.append("/");
		this.owner.textBuffer.append(Math.floor(maxM * 100.D) / 100.0D);
		this.owner.textBuffer.append(" MB");
		this.owner.textBuffer.append("\n");
		this.owner.textBuffer.append("Native: ");
		this.owner.textBuffer.append(ByteBufferUtil.getUsedMemory() / 1048576L);
		this.owner.textBuffer.append(" MB");
		this.owner.textBuffer.append("\n");
		this.owner.textBuffer.append("App Texture Manager: ");
		this.owner.textBuffer.append(stageView.renderer.getTextureMemoryMb() + "");
		this.owner.textBuffer.append(" MB");
		this.owner.textBuffer.append("\n");
		this.owner.textBuffer.append("Total: ");
		// Total adds texture MB, native-buffer MB and the whole allocated heap (totalMemory, not
		// the used part), then floors the sum; 20.5 + 30 + 150 gives 200.0.
		this.owner.textBuffer.append(Math.floor(Math.floor(stageView.renderer.getTextureMemoryMb() + ((double) (ByteBufferUtil.getUsedMemory() / 1048576L)) + Math.floor(Runtime.getRuntime().totalMemory() / 1048576L)) * 100.0D) / 100.0D);
		this.owner.textBuffer.append(" MB");
		StringBuilder sb = this.owner.textBuffer;
		int count = Math.min(sb.length(), this.owner.textChars.length);
		// textChars holds 128 chars; longer text is cut to fit.
		sb.getChars(0, count, this.owner.textChars, 0);
		if (this.owner.fpsTextView != null) {
			this.owner.fpsTextView.setText(this.owner.textChars, 0, count);
        }
	}
}
