/*
 * Surface listener for the HomeFragment's preview: when the texture becomes available, it clears
 * the paused flag and then starts playback. Size changes and updates are ignored, and returning
 * false on destruction leaves releasing the texture to other code.
 */
package app.ui.editor;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
	final HomeFragment fragment;
	PreviewSurfaceListener(HomeFragment fragment_) {  fragment = fragment_; }
	@Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		fragment.paused = false;
		fragment.startPlayback();
	}

	@Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
