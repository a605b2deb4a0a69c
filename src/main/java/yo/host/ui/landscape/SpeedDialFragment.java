/*
 * Drives the activity's floating speed dial from the LandscapeOrganizerViewModel shared with the
 * parent fragment. createView wires the speed dial and its overlay, registers observers for flags
 * and status, and asks the view model to load. applyFlags rebuilds the action items and opens or
 * closes the dial. Status changes reach updateStatus, which starts a showcase and pulse when
 * asked, or tears down animations and the showcase when the status is inactive. Two animation
 * groups are the shared state: speedDialGroup pulses the dial itself, and collapseGroup pulses two
 * of its children. isFailed, applyFlags and endSpeedDial all consult these groups.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.ArrayList;
import java.util.List;

import app.locale.RsLocale;
import tour.guide.view.showcase.ShowcaseView;
import app.ui.BaseFragment;
import app.ui.animation.AnimationHelper;
import yo.app.R;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.data.LandscapeFlags;
import yo.host.ui.landscape.viewmodel.data.LandscapeStatus;

public class SpeedDialFragment extends BaseFragment {
    /**
     * Set in createView from the parent fragment's provider, so sibling fragments under the same
     * parent share this instance.
     */
    LandscapeOrganizerViewModel viewModel;
    SpeedDialView speedDial;
    /**
     * Non-null only after collapseButtons; while it is set, isFailed reports false and
     * updateStatus skips the showcase branch.
     */
    private AnimationGroup collapseGroup;
    ShowcaseView showcase;
    /**
     * Non-null while the main dial pulses; it is cleared by endSpeedDial.
     */
    private AnimationGroup speedDialGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.refresh();
    }

    public SpeedDialFragment() {
        setTag("SpeedDialFragment");
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both views are looked up in the activity, not in this fragment's own layout, so the host
        // activity must contain them.
        SpeedDialOverlayLayout overlay = (SpeedDialOverlayLayout) getActivity().findViewById(R.id.speedDialOverlay);
        viewModel = ViewModelProviders.of(getParentFragment()).get(LandscapeOrganizerViewModel.class);
        speedDial = (SpeedDialView) getActivity().findViewById(R.id.speedDial);
        // The same color is used for the opened and closed states, so the main button keeps its
        // background when toggled.
        speedDial.setMainFabOpenedBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fab_color));
        speedDial.setMainFabClosedBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fab_color));
        speedDial.setOverlayLayout(overlay);
        speedDial.setOnActionSelectedListener(new SpeedDialActionListener(this));
        speedDial.getMainFab().setOnClickListener(new RefreshClickListener(this));
        speedDial.setOnChangeListener(new SpeedDialStateListener(this));
        viewModel.getFlags().observe(this, new ActivityStateObserver(this));
        viewModel.getStatus().observe(this, new SpeedDialStatusObserver(this));
        viewModel.loadSpeedDial();
        return inflater.inflate(R.layout.speed_dial_fragment, container, false);
    }

    /**
     * Null flags leave visibility alone and fall to the close branch. Otherwise the action items
     * are cleared and rebuilt in the order Browse, Photos, Camera, so repeated calls never
     * duplicate them.
     */
    void applyFlags(LandscapeFlags flags) {
        if (flags != null) {
            speedDial.setVisibility(flags.visible ? View.VISIBLE : View.GONE);
        }
        if (flags != null && flags.actionsVisible) {
            speedDial.clearActionItems();
            if (flags.browseVisible) {
                com.leinardi.android.speeddial.SpeedDialActionItem.Builder item = new com.leinardi.android.speeddial.SpeedDialActionItem.Builder(R.id.browse,
                        R.drawable.ic_folder_white);
                item.setLabel(RsLocale.translate("Browse"));
                item.setFabBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fab_color));
                speedDial.addActionItem(item.create());
            }
            if (flags.photosVisible) {
                com.leinardi.android.speeddial.SpeedDialActionItem.Builder item = new com.leinardi.android.speeddial.SpeedDialActionItem.Builder(R.id.device_gallery,
                        R.drawable.ic_photo_library);
                item.setLabel(RsLocale.translate("Photos"));
                item.setFabBackgroundColor(flags.photosColor);
                speedDial.addActionItem(item.create());
            }
            if (flags.cameraVisible) {
                com.leinardi.android.speeddial.SpeedDialActionItem.Builder item = new com.leinardi.android.speeddial.SpeedDialActionItem.Builder(R.id.camera,
                        R.drawable.ic_photo_camera);
                item.setLabel(RsLocale.translate("Camera"));
                item.setFabBackgroundColor(flags.cameraColor);
                speedDial.addActionItem(item.create());
            }
            // Example: status active and failed with a pulse running, so the pulse is stopped and
            // the dial opens when it ends. With no pulse running, the method returns without
            // opening the dial.
            LandscapeStatus data = viewModel.getStatus().getValue();
            if (data != null && data.active && data.failed) {
                if (speedDialGroup != null)
                    endSpeedDial(new ShowSpeedDialRunnable(this));
                return;
            }
            speedDial.open();
        } else {
            // Reached when flags are null or actionsVisible is false.
            speedDial.close();
        }
    }

    /**
     * Returns false while the collapse animation exists or no status has arrived yet; otherwise it
     * returns the status's failed flag.
     */
    final boolean isFailed() {
        if (collapseGroup != null) return false;
        LandscapeStatus data = viewModel.getStatus().getValue();
        if (data == null) return false;
        return data.failed;
    }

    /**
     * Active status with no collapse animation shows the showcase and pulse when showShowcase is
     * set, then returns without teardown. A null or inactive status stops the collapse pulse,
     * hides the showcase and ends the dial pulse. An active status while collapseGroup is set
     * matches neither branch and changes nothing.
     */
    void updateStatus(LandscapeStatus data) {
        if (collapseGroup == null && data != null && data.active) {
            if (data.showShowcase) {
                showShowcase(null);
                startSpeedDialAnimation();
            } else {
                boolean failed = data.failed;
            }
            return;
        }
        if (data == null || !data.active) {
            if (collapseGroup != null) {
                collapseGroup.stopAll();
                collapseGroup = null;
            }
            if (showcase != null) {
                showcase.hide();
                showcase = null;
            }
            clearSpeedDial();
        }

    }

    /**
     * The guard keeps at most one pulse on the dial, so repeated status updates do not stack
     * animations.
     */
    private void startSpeedDialAnimation() {
        if (speedDialGroup != null) return;
        speedDialGroup = new AnimationGroup();
        speedDialGroup.animations.add(new AnimationHelper(speedDial));
        speedDialGroup.pulseAll();
    }

    /**
     * Pulses the third- and fourth-from-last children; with 6 children, those are indices 3 and 2.
     */
    final void collapseButtons() {
        int count = speedDial.getChildCount();
        collapseGroup = new AnimationGroup();
        collapseGroup.animations.add(new AnimationHelper(speedDial.getChildAt(count - 3)));
        collapseGroup.animations.add(new AnimationHelper(speedDial.getChildAt(count - 4)));
        collapseGroup.pulseAll();
    }

    private void clearSpeedDial() {
        endSpeedDial(null);
    }

    /**
     * With no pulse running, the callback runs at once. Otherwise it waits for the end event of
     * the group's first animation. Clearing the group makes later calls take the immediate path.
     */
    private void endSpeedDial(Runnable onEnd) {
        if (speedDialGroup == null) {
            if (onEnd != null) onEnd.run();
            return;
        }
        AnimationHelper a = speedDialGroup.animations.get(0);
        // The listener is attached before stopAll, so it is in place for any end event the stop
        // raises.
        a.endEvents.addListener(new AnimationEndListener(this, onEnd));
        speedDialGroup.stopAll();
        speedDialGroup = null;
    }

    /**
     * The showcase masks the screen but leaves the dial touchable, and a touch dismisses it. Its
     * listener clears the showcase field on dismissal and runs onDisplayed once it is shown.
     */
    private void showShowcase(Runnable onDisplayed) {
        int overlayColor = ContextCompat.getColor(getActivity(), R.color.radar_grey_transparent);
        ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity());
        builder.setTarget(speedDial);
        builder.setMaskColor(overlayColor);
        builder.setTargetTouchable(true);
        builder.setDismissOnTouch(true);
        builder.setListener(new SpeedDialShowcaseListener(this, onDisplayed));
        showcase = builder.build();
        showcase.show(getActivity());
    }

    /**
     * Applies pulse or stop to each helper in list order; an empty list makes both calls no-ops.
     */
    private static class AnimationGroup {
        public List<AnimationHelper> animations = new ArrayList<>();

        public void pulseAll() {
            for (AnimationHelper a : animations) {
                a.pulse();
            }
        }

        public void stopAll() {
            for (AnimationHelper a : animations) {
                a.stop();
            }
        }
    }
}
