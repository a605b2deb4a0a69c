/*
 * Shows a bitmap fitted and centred on black; the bitmap may arrive either before or after the
 * view exists.
 */
package app.ui.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.locale.RsLocale;

/**
 * Shows the photo as it is now, over the editor; back returns to the editor.
 */
public class PreviewFragment extends BaseFragment {
    private Bitmap bitmap;
    private ImageView imageView;

    public PreviewFragment() {
        super("PreviewFragment");
    }

    /**
     * The photo to show once the view exists.
     */
    public void setBitmap(Bitmap bitmap) {
        // Stores the bitmap only; the view picks it up when it is created.
        this.bitmap = bitmap;
    }

    /**
     * Updates the view at once when it exists; otherwise it only stores the bitmap for
     * onCreateView.
     */
    public void showPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected String getTitle() {
        return RsLocale.translate("Preview");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // A clickable view takes the touches, so they stop here and do not reach the editor
        // beneath.
        imageView.setClickable(true);
        showPhoto(bitmap);
        return imageView;
    }

    @Override
    public void onDestroyView() {
        // Once the view is dropped, later showPhoto calls only store the bitmap.
        imageView = null;
        super.onDestroyView();
    }
}
