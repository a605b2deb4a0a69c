/*
 * Shows the photo with a horizon level above a Next button. When the scene loads, the stored
 * horizon level seeds the view. On Next, the view's level is rounded and written back to the
 * manifest, and the editor navigates on.
 */
package app.ui.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.locale.RsLocale;
import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.ui.view.PreviewPhotoView;

/**
 * The landscape's properties: the horizon line is dragged over the photo; Next goes on to
 * saving.
 */
public class RetouchFragment extends BaseFragment implements View.OnClickListener {
    private PreviewPhotoView photoView;

    public RetouchFragment() {
        super("RetouchFragment");
    }

    @Override
    protected String getTitle() {
        return RsLocale.translate("Properties");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        photoView = new PreviewPhotoView(getActivity());
        root.addView(photoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button next = new Button(getActivity());
        next.setText(RsLocale.translate("Next"));
        next.setOnClickListener(this);
        root.addView(next);
        return root;
    }

    @Override
    public void onSceneLoaded(PhotoData photoData) {
        int level = photoData.landscapeInfo.getManifest().getHorizonLevel();
        // A level of -1 is skipped, and the view keeps its own level.
        if (level != -1) {
            photoView.setHorizonLevel(level);
        }
        // Calling super last refreshes the state after the view already has the level.
        super.onSceneLoaded(photoData);
    }

    @Override
    public void onClick(View view) {
        PhotoData photoData = getPhotoData();
        if (photoData != null && getSceneState().photoLoaded) {
            // The view's float level is rounded for the manifest: 212.5 becomes 213, and 212.4
            // becomes 212.
            photoData.landscapeInfo.getManifest().setHorizonLevel(Math.round(photoView.getHorizonLevel()));
        }
        // Navigation happens even when the photo is not loaded; in that case nothing is written.
        getController().navigateTo(3);
    }
}
