/*
 * Mutable data for one category in the landscape organizer: its group id, title, display flags and
 * the items it lists. Callers read and set all fields directly, with no copying.
 */
package yo.host.ui.landscape;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class LandscapeCategory {
    @NonNull
    public String groupId;
    @Nullable
    public String title;
    public int sortMode = 1;

    public boolean visible;
    public boolean expanded = true;
    public boolean loading;
    public boolean refreshing;
    public boolean empty;
    public boolean complete;
    public boolean handling;
    /**
     * Shown folded with a restore button (the user category without the storage permission).
     */
    public boolean collapsed;

    @NonNull
    public List<LandscapeItem> items = Collections.emptyList();
    public int count;
    public long timestamp;

    public LandscapeCategory(String id, String title) {
        groupId = id;
        this.title = title;
    }

}
