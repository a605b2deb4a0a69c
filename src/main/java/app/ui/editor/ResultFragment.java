/*
 * A screen built in code, showing the landscape's default name and a Done button; the fragment is
 * its own click listener.
 */
package app.ui.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.RsLocale;

/**
 * The landscape is saved: Done leaves the editor with it.
 */
public class ResultFragment extends BaseFragment implements View.OnClickListener {
    public ResultFragment() {
        super("ResultFragment");
    }

    @Override
    protected String getTitle() {
        return RsLocale.translate("Landscape");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getActivity());
        // The label is the translated word, a space and the controller's default name.
        text.setText(RsLocale.translate("Landscape") + " " + getController().getDefaultName());
        root.addView(text);
        Button done = new Button(getActivity());
        done.setText(RsLocale.getDoneText());
        done.setOnClickListener(this);
        root.addView(done);
        return root;
    }

    @Override
    public void onClick(View view) {
        // Done finishes through the activity, whatever view was clicked.
        getCallback().onFinish();
    }
}
