/*
 * Builds a search bar and a list of places in code, and turns every click, edit, swipe and row
 * removal into a dispatch on one of its public signals, leaving every decision to whoever listens.
 * init must run once before any other method, because the field, message line, list and adapter
 * are created there and stay null until then. Rows live in the adapter's items list: setItems and
 * showMessage replace it whole, and updateItem redraws one index. The keyboard and focus methods
 * keep searchFocused, isKeyboardVisible and the short-lived suppressFocus flag in step for the
 * listener classes that are given this view.
 */
package yo.host.ui.location.organizer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.locale.RsLocale;
import app.runtime.event.Event;
import app.runtime.event.Signal;

/**
 * The organizer's panel: a search field over the list of places. It holds no logic of its own;
 * every user action goes out through its signals to LocationOrganizer.
 */
public class LocationSearchView extends LinearLayout {
	/**
	 * Values for setState; this view only stores the state and never changes its layout because of
	 * it.
	 */
	public static final int STATE_LIST = 0;
	public static final int STATE_SEARCH = 1;

	public final Signal clearDispatcher = new Signal();
	public final Signal resetDispatcher = new Signal();
	public final Signal searchDispatcher = new Signal();
	public final Signal queryDispatcher = new Signal();
	public final Signal onSearchButtonClick = new Signal();
	public final Signal onSearchTextChange = new Signal();
	public final Signal onItemRemove = new Signal();
	public final Signal onItemRemoved = new Signal();
	public final Signal favoriteDispatcher = new Signal();
	public final Signal itemMenuDispatcher = new Signal();
	public final Signal itemSelectDispatcher = new Signal();
	public final Signal locationButtonDispatcher = new Signal();
	public final Signal voiceSearchDispatcher = new Signal();

	/**
	 * Package-private, so the listener and runnable classes given this view can reach these fields
	 * directly.
	 */
	LocationSearchEditText searchEditText;
	RecyclerView recyclerView;
	TextView messageView;
	boolean isKeyboardVisible;
	boolean searchFocused;
	/**
	 * True only during a requestFocus or clearFocus made in code, so a focus listener that runs
	 * inside that call can tell it apart from a user's tap.
	 */
	boolean suppressFocus;
	private int state = STATE_LIST;
	private SuggestionAdapter adapter;

	public LocationSearchView(Context context) {
		super(context);
	}

	public LocationSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the field, the message line and the list.
	 */
	public void init() {
		setOrientation(VERTICAL);
		Context context = getContext();
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		searchEditText = new LocationSearchEditText(context);
		searchEditText.setSingleLine(true);
		searchEditText.setHint(RsLocale.translate("Location Search"));
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		searchEditText.addTextChangedListener(new TextChangeForwarder());
		// Width 0 with weight 1 lets the field take whatever width the four buttons leave.
		bar.addView(searchEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView searchButton = new ImageView(context);
		searchButton.setImageResource(android.R.drawable.ic_menu_search);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
		bar.addView(searchButton);
		ImageView voiceButton = new ImageView(context);
		voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
		voiceButton.setOnClickListener(new VoiceButtonClickListener(this));
		bar.addView(voiceButton);
		ImageView clearButton = new ImageView(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setOnClickListener(new ClearButtonClickListener(this));
		bar.addView(clearButton);
		ImageView resetButton = new ImageView(context);
		resetButton.setImageResource(android.R.drawable.ic_menu_revert);
		resetButton.setOnClickListener(new ResetButtonClickListener(this));
		bar.addView(resetButton);
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		// Hidden until showMessage is called; setItems hides it again.
		messageView.setVisibility(GONE);
		addView(messageView);

		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new SuggestionAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new ScrollListener(this));
		// No drag directions, and swipes to the left or right only; what a swipe does is decided
		// by SwipeCallback.
		new ItemTouchHelper(new SwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)).attachToRecyclerView(recyclerView);
		// Height 0 with weight 1 lets the list fill the space under the bar and the message line.
		addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Returns the adapter's live list, not a copy, so a change made to it shows only after a
	 * notify call such as updateItem.
	 */
	public List<LocationEntry> getItems() {
		return adapter.items;
	}

	/**
	 * Shows these rows instead of the current ones and hides any message.
	 */
	public void setItems(List<LocationEntry> items) {
		messageView.setVisibility(GONE);
		// The caller's list is kept by reference; notifyDataSetChanged does not reach
		// RemovalObserver, so replacing the rows sends no onItemRemoved.
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}

	public void updateItem(int index) {
		adapter.notifyItemChanged(index);
	}

	/**
	 * A text in place of the rows, e.g. "nothing found".
	 */
	public void showMessage(String message) {
		// The rows are emptied first, so the message never shows above old results.
		adapter.items = new ArrayList<>();
		adapter.notifyDataSetChanged();
		messageView.setText(message);
		messageView.setVisibility(VISIBLE);
	}

	public CharSequence getMessage() {
		// Null while no message is visible, even if old text is still in the view.
		return messageView.getVisibility() == VISIBLE ? messageView.getText() : null;
	}

	public void clearResults() {
		// Setting empty text fires afterTextChanged, so onSearchTextChange is dispatched with an
		// empty string before the rows are cleared.
		searchEditText.setText("");
		setItems(new ArrayList<LocationEntry>());
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setSearchText(String text) {
		searchEditText.setText(text);
		// Puts the cursor after the last character; this setText also goes out through
		// onSearchTextChange.
		searchEditText.setSelection(searchEditText.length());
	}

	public void setSearchEnabled(boolean enabled) {
		searchEditText.setEnabled(enabled);
	}

	public void openSearch() {
		setSearchActive(this, true);
		showKeyboard();
	}

	/**
	 * Only the flag and the state change here, and focus and the keyboard are left alone;
	 * openSearch adds those by calling showKeyboard next.
	 */
	static void setSearchActive(LocationSearchView view, boolean active) {
		view.searchFocused = active;
		view.setState(active ? STATE_SEARCH : STATE_LIST);
	}

	public void showKeyboard() {
		// suppressFocus brackets only the requestFocus call, so it is false again before the
		// posted runnable shows the keyboard.
		suppressFocus = true;
		searchEditText.requestFocus();
		suppressFocus = false;
		searchFocused = true;
		// Posted, so the keyboard is shown on a later pass of the message queue, after focus has
		// settled.
		post(new ShowKeyboardRunnable(this));
	}

	public void hideKeyboard(boolean clearFocus) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the field's window token and marks it hidden whether or not
		// it was showing.
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		isKeyboardVisible = false;
		if (clearFocus) {
			suppressFocus = true;
			searchEditText.clearFocus();
			suppressFocus = false;
			searchFocused = false;
		}
	}

	private class TextChangeForwarder implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires after every change, whether typed or set in code, and builds a new event for
			// each change.
			SearchTextEvent event = new SearchTextEvent();
			event.text = s.toString();
			onSearchTextChange.dispatch(event);
		}
	}

	public static class SearchTextEvent extends Event {
		public String text;

		public SearchTextEvent() {
			super("searchText");
		}
	}

	public static class ItemSelectEvent extends Event {
		public LocationEntry item;

		public ItemSelectEvent() {
			super("select");
		}
	}

	public static class FavoriteToggleEvent extends Event {
		public LocationEntry item;

		public FavoriteToggleEvent() {
			super("favorite");
		}
	}

	public static class ItemMenuEvent extends Event {
		public LocationEntry item;

		public ItemMenuEvent() {
			super("menu");
		}
	}

	/**
	 * Sent before a swiped row leaves the list.
	 */
	public static class ItemRemoveEvent extends Event {
		public int position;

		public ItemRemoveEvent() {
			super("remove");
		}
	}

	/**
	 * Sent after a row left the list.
	 */
	public static class ItemRemovedEvent extends Event {
		public int position;

		public ItemRemovedEvent() {
			super("removed");
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		final LocationSearchView view;
		final TextView title;
		final ImageView favorite;
		final ImageView menu;
		/**
		 * Recomputed on every bind, because holders are reused for other rows.
		 */
		boolean isRemovable;

		ItemViewHolder(LocationSearchView view, LinearLayout row) {
			super(row);
			this.view = view;
			// The child order, 0 for the title, 1 for the favourite and 2 for the menu, must match
			// the rows built in onCreateViewHolder.
			title = (TextView) row.getChildAt(0);
			favorite = (ImageView) row.getChildAt(1);
			menu = (ImageView) row.getChildAt(2);
		}

		void bind(LocationEntry item) {
			title.setText(item.title);
			itemView.setOnClickListener(new ItemSelectClickListener(this, item));
			itemView.setSelected(item.selected);
			// Suggestions have no favourite star nor menu; the current row has the GPS button.
			boolean stored = item.locationId != null;
			favorite.setVisibility(stored || item.current ? VISIBLE : GONE);
			// A current row that is also stored still gets the GPS button, because current is
			// tested first; a row that is neither keeps its old listener, but its button is
			// hidden.
			if (item.current) {
				favorite.setImageResource(android.R.drawable.ic_menu_mylocation);
				favorite.setOnClickListener(new LocationButtonClickListener(this));
			}
			else if (stored) {
				favorite.setImageResource(item.favoriteIcon);
				favorite.setOnClickListener(new ItemActionClickListener(this, item));
			}
			menu.setVisibility(stored ? VISIBLE : GONE);
			// The listener is set to null for suggestions, so a reused holder does not keep an
			// earlier row's menu action.
			menu.setOnClickListener(stored ? new ItemMenuClickListener(this, item) : null);
			// For example, a stored place that is neither current nor a favourite is removable;
			// the same place marked as a favourite, or a suggestion with no locationId, is not.
			isRemovable = stored && !item.current && !item.isFavorite;
		}
	}

	public static class SuggestionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		final LocationSearchView view;
		List<LocationEntry> items = new ArrayList<>();

		SuggestionAdapter(LocationSearchView view) {
			this.view = view;
			// Registered once for each adapter, so every notifyItemRemoved or
			// notifyItemRangeRemoved call on it is reported.
			registerAdapterDataObserver(new RemovalObserver(view));
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The children are added in the order ItemViewHolder reads them by index; the
			// favourite image is set for each row in bind.
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(new ImageView(context));
			ImageView menu = new ImageView(context);
			menu.setImageResource(android.R.drawable.ic_menu_more);
			row.addView(menu);
			return new ItemViewHolder(view, row);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private static class RemovalObserver extends RecyclerView.AdapterDataObserver {
		final LocationSearchView view;

		RemovalObserver(LocationSearchView view) {
			this.view = view;
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			ItemRemovedEvent event = new ItemRemovedEvent();
			// Only the start of the range is sent, so removing three rows starting at 4 gives a
			// single event with position 4.
			event.position = positionStart;
			view.onItemRemoved.dispatch(event);
		}
	}
}
