/*
 * Shows an offer screen for home-screen widgets, with a looping promo video. setupViews fills in
 * the text and wires the OK button; on Android O or later, where the launcher supports pinning, it
 * swaps that button for one that opens the widget picker, then registers for the video surface.
 * Once the surface exists, a background thread prepares a MediaPlayer from an asset, sizes the
 * view to the video's aspect ratio, and hands layout and playback back to the UI thread. Back goes
 * to the home screen, and onStop releases the player if it is playing.
 */
package yo.wallpaper.view;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import app.runtime.AppLog;
import app.locale.RsLocale;
import rs.lib.util.GeneralUtils;
import app.ui.SingleFragmentActivity;

import yo.app.R;
import yo.host.AppHost;
import yo.host.widget.config.WidgetPicker;

public class WidgetsOfferActivity extends SingleFragmentActivity implements SurfaceHolder.Callback {
    /**
     * Null until setupVideo builds it, and reset to null when any setup step throws; onStop checks
     * for null before touching it.
     */
    MediaPlayer mediaPlayer;
    SurfaceView videoView;
    WidgetPicker widgetHelper;

    public WidgetsOfferActivity() {
        super(AppHost.getInstance().uiController);
    }

    /**
     * Runs on a worker thread and reads the container size before preparing the player.
     */
    final void setupVideo() {
        ViewGroup viewContainer = (ViewGroup) findViewById(R.id.video_panel);
        int containerWidth = viewContainer.getWidth();
        int containerHeight = viewContainer.getHeight();
        mediaPlayer = new MediaPlayer();
        // The display is attached before prepare, and the holder's surface already exists because
        // this runs from surfaceCreated.
        mediaPlayer.setDisplay(videoView.getHolder());
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("wallpaper_wigets_short.mp4");
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                try {
                    mediaPlayer.prepare();
                    int width = mediaPlayer.getVideoWidth();
                    int height = mediaPlayer.getVideoHeight();
                    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                    // When the root is wide or square, the video fills the container height;
                    // otherwise it fills the width, keeping the aspect ratio. Example: container
                    // 1000x600 in landscape with a 1280x720 video gives height 600 and width
                    // 600/720*1280 = 1066.
                    if (findViewById(R.id.root_view).getWidth() >= findViewById(R.id.root_view).getHeight()) {
                        layoutParams.height = containerHeight;
                        layoutParams.width = (int) ((float) containerHeight / height * width);
                    } else {
                        layoutParams.width = containerWidth;
                        layoutParams.height = (int) ((float) containerWidth / width * height);
                    }
                    runOnUiThread(new VideoLayoutRunnable(this, layoutParams));
                } catch (IOException exception) {
                    AppLog.assertFail(GeneralUtils.stackTraceToString(exception));
                    mediaPlayer = null;
                }
            } catch (IOException exception) {
                AppLog.assertFail(GeneralUtils.stackTraceToString(exception));
                mediaPlayer = null;
            }
        } catch (IOException exception) {
            AppLog.assertFail(GeneralUtils.stackTraceToString(exception));
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the launcher's home screen and finishes this activity instead of returning to
        // the previous screen.
        Intent home= new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        finish();
    }

    @Override
    protected void onStop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new thread, and that thread builds a new MediaPlayer.
        new Thread(new SetupVideoRunnable(this)).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

    @Override
    protected void setupViews(Bundle state) {
        setContentView(R.layout.widgets_offer_layout);
        TextView title = (TextView) findViewById(R.id.add_widgets);
        title.setText(RsLocale.translate("Add YoWindow widgets - watch the weather forecast with comfort"));
        Button okButton = (Button) findViewById(R.id.widgets_offer_ok_button);
        // Without the OK button, the rest of the setup is skipped, so there is no video surface
        // callback and no widget picker.
        if (okButton == null) {
            AppLog.assertFail("button missing");
        } else {
            okButton.setOnClickListener(new OkButtonClickListener(this));
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
            // True only on Android O or later when the launcher supports pinning widgets.
            boolean isConstructConfigurationActivityNeeded = !(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !mAppWidgetManager.isRequestPinAppWidgetSupported());
            if (isConstructConfigurationActivityNeeded) {
                okButton.setVisibility(View.GONE);
                Button createWidgetButton = (Button) findViewById(R.id.create_widget_button);
                createWidgetButton.setVisibility(View.VISIBLE);
                createWidgetButton.setText(RsLocale.translate("Add widget to Home Screen"));
                createWidgetButton.setOnClickListener(new CreateWidgetClickListener(this));
            }

            this.videoView = (SurfaceView) findViewById(R.id.widgets_offer_video_view);
            // Registering here is what leads to surfaceCreated and so to the video setup.
            this.videoView.getHolder().addCallback(this);
            this.widgetHelper = new WidgetPicker(this);
        }
    }
}
