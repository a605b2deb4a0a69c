package yo.host.ui.location.organizer;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.runtime.AppLog;
import rs.lib.util.StringUtils;
import yo.app.R;

class SearchQueryTextListener implements SearchView.OnQueryTextListener {
    final LocationSearchActivity activity;


    SearchQueryTextListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        String trimmed = query.trim();
        boolean notEmpty;
        if(trimmed.length() > 0) {
            notEmpty = true;
        } else {
            notEmpty = false;
        }

        boolean useSuggestions;
        // With showRecents true, "ab" (2 characters) keeps recents and "abc" switches to
        // suggestions. With showRecents false, suggestions are always used.
        if(trimmed.length() <= 2 && this.activity.showRecents) {
            useSuggestions = false;
        } else {
            useSuggestions = true;
        }

        this.activity.hintView.setVisibility(View.GONE);
        if(useSuggestions) {
            // The adapter is set only when the current one differs, and each switch is logged.
            if(this.activity.searchView.getSuggestionsAdapter() == this.activity.recentsAdapter) {
                AppLog.info("LocationSearchActivity", "onQueryTextChange: switching to search suggestions adapter");
                this.activity.searchView.setSuggestionsAdapter(this.activity.suggestionsAdapter);
            }
        } else if(this.activity.searchView.getSuggestionsAdapter() != this.activity.recentsAdapter) {
            AppLog.info("LocationSearchActivity", "onQueryTextChange: switching to recents adapter");
            this.activity.searchView.setSuggestionsAdapter(this.activity.recentsAdapter);
        }

        if(this.activity.closeButton != null) {
            this.activity.closeButton.setEnabled(notEmpty);
            ImageView closeButton = this.activity.closeButton;
            Drawable drawable;
            if(notEmpty) {
                drawable = this.activity.closeButtonDrawable;
            } else {
                // With no text, the button is disabled and shows a transparent drawable, so it
                // keeps its space but looks empty.
                drawable = this.activity.getResources().getDrawable(R.drawable.transparent);
            }

            closeButton.setImageDrawable(drawable);
        }

        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String trimmed = query.trim();
        boolean cjk = StringUtils.containsCjk(trimmed);
        int minLength = LocationOrganizer.getMinSearchLength(trimmed);
        boolean proceed;
        boolean showHint;
        // The lengths here use the untrimmed query, while minLength comes from the trimmed one. If
        // minLength were 3, "ab" would show the hint and not search, and an empty query would
        // search with no hint. A short CJK query neither shows the hint nor searches.
        if(query.length() > 0 && query.length() < minLength && !cjk) {
            proceed = false;
            showHint = true;
        } else {
            proceed = true;
            showHint = false;
        }

        if(query.length() < minLength && cjk) {
            proceed = false;
        }

        TextView hintView = this.activity.hintView;
        int visibility;
        if(showHint) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        hintView.setVisibility(visibility);
        if(!proceed) {
            // A rejected query empties the results list, and returning true marks the submit as
            // handled.
            this.activity.resultsAdapter.clear();
            return true;
        } else {
            this.activity.startSearch(trimmed);
            // After the search starts, focus moves from the search box to the results list.
            this.activity.searchView.clearFocus();
            this.activity.resultsList.requestFocus();
            if(this.activity.initialHomeSearch) {
                this.activity.hintLabel.setVisibility(View.GONE);
            }

            return true;
        }
    }
}
