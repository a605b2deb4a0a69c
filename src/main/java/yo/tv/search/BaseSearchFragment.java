/*
 * Builds the whole search screen in code and relays user input to a SearchResultsListener: text
 * changes through QueryWatcher, editor actions through SubmitListener, and speech results through
 * onLocationResult. The results grid wraps the listener's adapter in an ItemBridgeAdapter, whose
 * RowBindListener hands every bound row the fragment's item-clicked listener. The results listener
 * must be set before onCreateView for the grid to get an adapter, and the view fields live only
 * between onCreateView and onDestroyView. Speech goes to the callback when one is set, otherwise
 * to the system recognizer with request code 16.
 */
package yo.tv.search;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Search screen: a bar with the speech orb and the text editor, a title, and the results list that
 * shows the listener's results adapter. Each text change and each submit goes to the listener.
 */
public abstract class BaseSearchFragment extends Fragment {

    public interface SearchResultsListener {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    public interface SpeechRecognitionCallback {
        void recognizeSpeech();
    }

    /**
     * Optional; without it text changes and submits are dropped and the results grid has no
     * adapter.
     */
    private SearchResultsListener searchResultsListener;
    private SpeechRecognitionCallback speechRecognitionCallback;
    /**
     * Read on each bind, so a listener set after the view exists still reaches rows bound later.
     */
    OnItemViewClickedListener onItemViewClickedListener;
    /**
     * Empty rather than null, so the title is only the activity label until a suffix is set.
     */
    private String titleSuffix = "";
    private LinearLayout searchBar;
    private LinearLayout barItems;
    private SearchOrbView speechOrb;
    private EditText textEditor;
    private TextView titleView;

    public void setSearchResultsListener(SearchResultsListener listener) {
        this.searchResultsListener = listener;
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        this.speechRecognitionCallback = callback;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        this.onItemViewClickedListener = listener;
    }

    /** The title shows the activity's label followed by the suffix. */
    public void setTitleSuffix(String suffix) {
        this.titleSuffix = suffix;
        // Before onCreateView this does nothing, and onCreateView applies the stored suffix.
        updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        searchBar = new LinearLayout(inflater.getContext());
        speechOrb = new SearchOrbView(inflater.getContext());
        speechOrb.setOnOrbClickedListener(new SpeechOrbClickListener(this));
        searchBar.addView(speechOrb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barItems = new LinearLayout(inflater.getContext());
        textEditor = new EditText(inflater.getContext());
        textEditor.setSingleLine(true);
        // The search IME action makes the keyboard's action key send the editor action that
        // SubmitListener handles.
        textEditor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textEditor.addTextChangedListener(new QueryWatcher(this));
        textEditor.setOnEditorActionListener(new SubmitListener(this));
        barItems.addView(textEditor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBar.addView(barItems, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(searchBar, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(inflater.getContext());
        root.addView(titleView);
        // Called once titleView exists, so a suffix set earlier shows at once.
        updateTitle();
        VerticalGridView resultsView = new VerticalGridView(inflater.getContext());
        // Without a listener the grid gets no adapter and stays empty for as long as this view
        // lives.
        if (searchResultsListener != null) {
            ItemBridgeAdapter adapter = new ItemBridgeAdapter(searchResultsListener.getResultsAdapter());
            adapter.setAdapterListener(new RowBindListener(this));
            resultsView.setAdapter(adapter);
        }
        // Zero height with weight 1 lets the grid take the space left under the bar and the title.
        root.addView(resultsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so no views of a destroyed layout are held; the getters return null until the
        // next onCreateView.
        searchBar = null;
        barItems = null;
        speechOrb = null;
        textEditor = null;
        titleView = null;
        super.onDestroyView();
    }

    public View getSearchBarLayout() {
        return searchBar;
    }

    public View getBarItemsView() {
        return barItems;
    }

    public View getSpeechOrbView() {
        return speechOrb;
    }

    public View getTextEditorView() {
        return textEditor;
    }

    public Intent getRecognizerIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results are requested, but onLocationResult reads only the results list.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        return intent;
    }

    /**
     * Takes the best match of a speech recognizer result as the query; with submit it is searched
     * at once.
     */
    public void onLocationResult(Intent data, boolean submit) {
        // A missing intent, a missing extra or an empty list leaves the query unchanged.
        ArrayList<String> matches = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches == null || matches.isEmpty()) {
            return;
        }
        // The first entry is the recognizer's best match.
        String query = matches.get(0);
        if (textEditor != null) {
            // setText fires QueryWatcher, so the listener sees the text change before any submit.
            textEditor.setText(query);
        }
        if (submit) {
            submitQuery(query);
        }
    }

    void startRecognition() {
        // A set callback replaces the default recognizer launch entirely.
        if (speechRecognitionCallback != null) {
            speechRecognitionCallback.recognizeSpeech();
            return;
        }
        // Uses request code 16, as VoiceRecognitionCallback does.
        startActivityForResult(getRecognizerIntent(), 16);
    }

    void queryChanged(String query) {
        if (searchResultsListener != null) {
            searchResultsListener.onQueryTextChange(query);
        }
    }

    void submitQuery(String query) {
        if (searchResultsListener != null) {
            searchResultsListener.onQueryTextSubmit(query);
        }
    }

    private void updateTitle() {
        // With no view yet, or when detached from the activity, the title is left unset.
        if (titleView == null || getActivity() == null) {
            return;
        }
        // For example, the label Search with the suffix " (beta)" gives "Search (beta)".
        titleView.setText(getActivity().getTitle() + titleSuffix);
    }

    static class SpeechOrbClickListener implements View.OnClickListener {
        final BaseSearchFragment fragment;

        SpeechOrbClickListener(BaseSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startRecognition();
        }
    }

    static class QueryWatcher implements TextWatcher {
        final BaseSearchFragment fragment;

        QueryWatcher(BaseSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after every edit, setText included, with the whole current text.
            fragment.queryChanged(s.toString());
        }
    }

    static class SubmitListener implements TextView.OnEditorActionListener {
        final BaseSearchFragment fragment;

        SubmitListener(BaseSearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits for any editor action id and returns true, so the action is consumed.
            fragment.submitQuery(v.getText().toString());
            return true;
        }
    }

    /** Gives each bound row the fragment's item-clicked listener. */
    static class RowBindListener extends ItemBridgeAdapter.AdapterListener {
        final BaseSearchFragment fragment;

        RowBindListener(BaseSearchFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Assumes the bridged holders come from row presenters; setting it on each bind gives
         * recycled rows the current listener.
         */
        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            ((RowPresenter.ViewHolder) viewHolder.getViewHolder()).setOnItemViewClickedListener(fragment.onItemViewClickedListener);
        }
    }
}
