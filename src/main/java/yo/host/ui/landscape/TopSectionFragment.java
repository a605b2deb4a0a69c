/*
 * Shows the organizer's top section, an edit button and a binding property, driven by the view
 * model shared with the parent fragment. createView wires clicks to view-model calls and observes
 * options, which feed updateSection, and dialog options, which feed updateDialog. updateDialog
 * keeps one AlertDialog across emissions: it creates it when the options open, updates the checked
 * row while it is open, and dismisses it when they close. Row picks, OK and cancel go back to the
 * view model through listener classes, so the view model stays the owner of the selection.
 */
package yo.host.ui.landscape;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.locale.RsLocale;
import rs.lib.ui.MenuItem2;
import rs.lib.util.GeneralUtils;
import app.ui.BaseFragment;
import yo.app.R;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.data2.DialogOptions;
import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;
import yo.lib.android.view.PropertyView;

public class TopSectionFragment extends BaseFragment {
    /**
     * Set in createView; it is the same instance the parent fragment and sibling fragments obtain.
     */
    LandscapeOrganizerViewModel viewModel;
    private Button editButton;
    private View buttonsSection;
    private PropertyView bindingView;
    /**
     * Set together with adapter and cleared together with it, so adapter is non-null whenever
     * dialog is.
     */
    private AlertDialog dialog;
    private CheckedItemAdapter adapter;

    public TopSectionFragment() {
        setTag("TopSectionFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.landscape_organizer_top_section_fragment, container, false);
        viewModel = ViewModelProviders.of(getParentFragment()).get(LandscapeOrganizerViewModel.class);
        editButton = (Button) view.findViewById(R.id.edit);
        editButton.setOnClickListener(new EditLandscapeClickListener(this));
        editButton.setText(RsLocale.translate("Edit Landscape"));
        buttonsSection = view.findViewById(R.id.buttons_section);
        bindingView = (PropertyView) view.findViewById(R.id.landscape_binding);
        // The base content margin becomes the binding view's top and bottom padding.
        int s = getResources().getDimensionPixelSize(R.dimen.base_content_margin);
        bindingView.setTopBottomPadding(s);
        bindingView.setTitle(RsLocale.translate("Where to show the landscape?"));
        bindingView.setOnClickListener(new BindingPropClickListener(this));
        viewModel.getOptions().observe(this, new TopSectionOptionsObserver(this));
        viewModel.getDialogOptions().observe(this, new DialogOptionsObserver(this));
        viewModel.loadTopSection();
        return view;
    }

    /**
     * Options must be non-null, because a null throws on the visible field. While the section is
     * hidden, the binding view is not updated.
     */
    void updateSection(LandscapeOptions options) {
        buttonsSection.setVisibility(options.visible ? View.VISIBLE : View.GONE);
        if (!options.visible) return;
        bindingView.setVisibility(options.bindingVisible ? View.VISIBLE : View.GONE);
        bindingView.setSummary(options.bindingSummary);
    }

    /**
     * Four cases. Null forgets the dialog and adapter. Closed options dismiss an existing dialog.
     * Open options with a dialog showing only move the check mark: with selectedIndex 2, row 2
     * becomes checked and no new dialog is built. Open options with no dialog build one.
     */
    void updateDialog(DialogOptions options) {
        if (options == null) {
            dialog = null;
            adapter = null;
            return;
        }
        if (dialog != null && !options.open) {
            dialog.dismiss();
            dialog = null;
            adapter = null;
            return;
        }
        if (dialog != null && options.open) {
            adapter.selectItem(options.selectedIndex);
            return;
        }
        // Closed options with no dialog showing need nothing.
        if (!options.open) return;
        Activity activity = getActivity();
        GeneralUtils.assertNotNull(activity, "activity null");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(RsLocale.translate("Where to show the landscape?"));
        List<MenuItem2> items = buildItems(options);
        adapter = new CheckedItemAdapter(getActivity(), R.layout.checked_property_view_layout, items);
        // The OK button exists only when showOkButton is set, and its click goes to the view
        // model's confirmBinding.
        if (options.showOkButton) {
            View confirmView = activity.getLayoutInflater().inflate(R.layout.bind_landscape_dialog_layout, null);
            builder.setView(confirmView);
            Button confirmButton = (Button) confirmView.findViewById(R.id.ok);
            confirmButton.setText(RsLocale.translate("OK"));
            confirmButton.setOnClickListener(new ConfirmBindingClickListener(this));
        }
        // Taps do not change the adapter directly; the view model's next emission calls
        // selectItem.
        builder.setSingleChoiceItems(adapter, options.selectedIndex, new DialogOptionClickListener(this));
        // This local shadows the field; the assignment below keeps the reference that later
        // emissions dismiss or update.
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogCancelListener(this));
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Builds one entry per option, with its index as the id string. Only the row with index 1 gets
     * an explanatory tag. Example: 3 options with selectedIndex 0 make entry 0 enabled and entry 1
     * tagged.
     */
    private List<MenuItem2> buildItems(DialogOptions options) {
        List<MenuItem2> items = new ArrayList<>();
        CharSequence[] list = options.items;
        int selected = options.selectedIndex;
        for (int i = 0; i < list.length; i++) {
            MenuItem2 item = new MenuItem2(Integer.toString(i), list[i].toString());
            items.add(item);
            if (i == 1) {
                item.tag = RsLocale.translate("Keep the landscape while moving between cities");
            }
            item.enabled = i == selected;
        }
        return items;
    }

    /**
     * Keeps its own reference to the item list, so selectItem can flip the enabled flags that
     * getView shows as radio checks.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<MenuItem2> {
        private final List<MenuItem2> items;

        public CheckedItemAdapter(@NonNull Context context, int resource, @NonNull List<MenuItem2> objects) {
            super(context, resource, objects);
            this.items = objects;
        }

        /**
         * An in-range index leaves exactly one item enabled; an out-of-range index leaves none.
         * The list is then redrawn.
         */
        public void selectItem(int index) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).enabled = i == index;
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled views are reused, so every field below is reset on each call.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.checked_property_view_layout, parent, false);
            }
            int far = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_item_radio_left_margin);
            int near = getContext().getResources().getDimensionPixelSize(R.dimen.triple_content_margin);
            int top = getContext().getResources().getDimensionPixelSize(R.dimen.half_content_margin);
            view.setPadding(far, top, near, top);
            MenuItem2 item = getItem(position);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(item.subtitle);
            // A null tag becomes an empty string before HTML parsing, and the summary is hidden
            // when the tag is empty.
            String text = item.tag;
            if (text == null) text = "";
            TextView summaryView = (TextView) view.findViewById(R.id.summary);
            summaryView.setText(Html.fromHtml(text));
            summaryView.setVisibility(TextUtils.isEmpty(item.tag) ? View.GONE : View.VISIBLE);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio);
            radioButton.setChecked(item.enabled);
            // The radio can neither take clicks nor focus, so a tap lands on the row and reaches
            // the dialog's click listener.
            radioButton.setClickable(false);
            radioButton.setFocusable(false);
            view.setTag(item);
            return view;
        }
    }
}
