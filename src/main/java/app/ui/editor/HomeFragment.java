/*
 * Builds the start screen in code: a texture view filling the free height, above Open and Cancel
 * buttons. Playback needs a video URI, a resumed fragment and an available surface all at once, so
 * startPlayback checks all three and may be called repeatedly; onResume is one of its callers.
 * After preparing, onVideoPrepared sizes the view to the video's aspect. The paused flag and
 * releasePlayer keep a single player, which is paused with the fragment and released with its
 * view.
 */
package app.ui.editor;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

import app.locale.RsLocale;
import app.runtime.AppLog;

/**
 * The editor's start screen: a looping demo video (the "arg_video_uri" argument, when given),
 * Open to pick a photo and Cancel to leave.
 */
public class HomeFragment extends BaseFragment {
    TextureView videoView;
    MediaPlayer player;
    /**
     * True until the first onResume, so nothing plays before the fragment is resumed.
     */
    boolean paused = true;
    private Uri videoUri;

    public HomeFragment() {
        super("HomeFragment");
    }

    @Override
    protected String getTitle() {
        return RsLocale.translate("Photo landscape");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String video = getArguments() == null ? null : getArguments().getString("arg_video_uri");
        // A missing argument leaves videoUri null, and the screen has no video.
        videoUri = video == null ? null : Uri.parse(video);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new TextureView(getActivity());
        videoView.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        // Height 0 with weight 1 gives the video whatever height the buttons leave.
        root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button open = new Button(getActivity());
        open.setText(RsLocale.translate("Open"));
        open.setOnClickListener(new ReturnClickListener(this));
        root.addView(open);
        Button cancel = new Button(getActivity());
        cancel.setText(RsLocale.translate("Cancel"));
        cancel.setOnClickListener(new CancelClickListener(this));
        root.addView(cancel);
        return root;
    }

    /**
     * Plays the demo once the surface is there; without a video nothing plays.
     */
    void startPlayback() {
        if (videoUri == null || paused || !videoView.isAvailable()) {
            return;
        }
        // Any earlier player is released first, so at most one exists.
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(getActivity(), videoUri);
        } catch (IOException e) {
            AppLog.error("HomeFragment.startPlayback(), " + e);
            // On a bad source the partly built player is released and the screen stays without
            // video.
            releasePlayer();
            return;
        }
        SurfaceTexture texture = videoView.getSurfaceTexture();
        player.setSurface(new Surface(texture));
        player.setOnPreparedListener(new VideoPreparedListener(this));
        // Preparation runs asynchronously; the prepared listener continues the work.
        player.prepareAsync();
    }

    /**
     * Fits the video into the view keeping its aspect, then starts it.
     */
    void onVideoPrepared(MediaPlayer mp) {
        // Skipped when the view is gone or the source has no video track (width 0); the zero check
        // also keeps the division below from dividing by zero.
        if (videoView == null || mp.getVideoWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // Example: a view 1080 wide and a 1920×1080 video give 1080*1080/1920 = 607 in integer
        // arithmetic.
        params.height = videoView.getWidth() * mp.getVideoHeight() / mp.getVideoWidth();
        videoView.post(new LayoutParamsRunnable(this, params));
    }

    /**
     * Open: back to the loaded photo, or a new one picked.
     */
    void onReturn() {
        getController().openPhotoPicker();
    }

    void onCancel() {
        getCallback().onFinish();
    }

    @Override
    public void onPause() {
        // Set before pausing, so a later startPlayback call does nothing until the next resume.
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        startPlayback();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        releasePlayer();
        // Nulled so that a late prepare callback finds no view and stops.
        videoView = null;
        super.onDestroyView();
    }
}
