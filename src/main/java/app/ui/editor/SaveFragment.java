/*
 * A form built in code: a single-line name field, prefilled with the default name, and a Save
 * button handled by the fragment itself.
 */
package app.ui.editor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.locale.RsLocale;

/**
 * Names the landscape and saves it; an empty name is not accepted.
 */
public class SaveFragment extends BaseFragment implements View.OnClickListener {
    private EditText nameField;
    private Button saveButton;

    public SaveFragment() {
        super("SaveFragment");
    }

    @Override
    protected String getTitle() {
        return RsLocale.translate("Save");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(getActivity());
        nameField.setSingleLine(true);
        nameField.setHint(RsLocale.translate("Name"));
        nameField.setText(getController().getDefaultName());
        root.addView(nameField);
        saveButton = new Button(getActivity());
        saveButton.setText(RsLocale.translate("Save"));
        saveButton.setOnClickListener(this);
        root.addView(saveButton);
        return root;
    }

    @Override
    public void onClick(View view) {
        // Trimming first makes a name of only spaces count as empty, so it is rejected, while "
        // Lake  " is saved as "Lake".
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // The error text is the translated field label, and no save starts.
            nameField.setError(RsLocale.translate("Name"));
            return;
        }
        // The button is disabled before saving, so a second tap cannot start another save.
        saveButton.setEnabled(false);
        getController().save(name);
    }
}
