/*
 * Full-screen fragment that downloads the info for one location id. It shows a progress spinner
 * while the download runs, and a network error screen with Retry if the download fails. The caller
 * sets locationId and locationName before the fragment starts, and listens on finishSignals.
 * onStart builds and starts the download task, and InfoLoadFinishListener handles the result.
 * closeFragment cancels any running task, dispatches finishSignals and removes the fragment from
 * the back stack. loadedInfo holds the result for the listener to read after the signal.
 */
package yo.tv;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.ErrorFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import app.task.composite.TaskEvent;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;

public class LocationInfoLoadFragment extends ErrorFragment {
    /**
     * Spinner fragment, added to the main dock in onCreate and removed by InfoLoadFinishListener
     * when the download finishes.
     */
    ProgressFragment progressFragment;
    public Signal finishSignals = new Signal();
    LocationInfoDownloadTask downloadTask;
    public LocationInfo loadedInfo;
    public String locationId;
    public String locationName;
    int loadState = 0;
    /**
     * One listener instance is kept, so the same object can be both added to and removed from the
     * task's finish signal.
     */
    private EventListener downloadListener = new InfoLoadFinishListener(LocationInfoLoadFragment.this);
    /**
     * Set by closeFragment, so that onStop does not close the fragment a second time.
     */
    private boolean stopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleText());
        progressFragment = new ProgressFragment();
        getFragmentManager().beginTransaction().add(R.id.main_dock, progressFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A task left over from an earlier start means the fragment was started again before the
        // listener cleared it.
        if (downloadTask != null) {
            throw new RuntimeException("myInfoLoadTask is not null");
        }
        // Without an id there is nothing to download. Debug builds fail loudly, while other builds
        // log an assertion and close the fragment.
        if (locationId == null) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("locationId is null, unexpected");
            }
            AppLog.logAnalyticsAssert("LocationInfoLoadFragment.doStart(), locationId=null", GeneralUtils.currentStackTrace());
            closeFragment();
            return;
        }

        YoServer.geti().formatBaseUrlForWorldRequest().append("&id=").append(locationId);
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        ServerLocationInfoRequest request = new ServerLocationInfoRequest(locationId);
        downloadTask = new LocationInfoDownloadTask(request, locationManager);
        // The listener is subscribed before start, so a task that finishes at once still reports.
        downloadTask.onFinishSignal.add(downloadListener);
        downloadTask.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen by any route cancels the download and notifies listeners, unless
        // closeFragment already ran.
        if (!stopped) {
            closeFragment();
        }
    }

    @NonNull
    final String getTitleText() {
        // For example, a locationName of Paris gives "Paris - Loading...", with the word Loading
        // translated.
        return locationName + " - " + RsLocale.translate("Loading") + "...";
    }

    /**
     * Switches the fragment to its error state. The Retry button restores the loading title and
     * resolves retryAction.
     */
    final void showError(TaskEvent.ResolutionCallback retryAction, Exception exception) {
        setTitle(locationName);
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(RsLocale.translate("Network error"));
        setDefaultBackground(true);
        setButtonText(RsLocale.translate("Retry"));
        setButtonClickListener(new RetryClickListener(LocationInfoLoadFragment.this, retryAction));
    }

    final void closeFragment() {
        // The flag is set first, so the onStop caused by the removal below does not call back in
        // here.
        stopped = true;
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.cancel();
        }
        // Listeners read loadedInfo in response; it is still null when nothing was loaded.
        finishSignals.dispatch(null);
        getFragmentManager().beginTransaction().remove(LocationInfoLoadFragment.this).commit();
        getFragmentManager().popBackStack();
    }

    public static class ProgressFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The spinner is sized and centred only inside a FrameLayout, where gravity applies;
            // other containers keep the default parameters.
            ProgressBar progress = new ProgressBar(container.getContext());
            if (container instanceof FrameLayout) {
                Resources res = getResources();
                int width = res.getDimensionPixelSize(R.dimen.spinner_width);
                int height = res.getDimensionPixelSize(R.dimen.spinner_height);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                progress.setLayoutParams(params);
            }
            return progress;
        }
    }
}
