/*
 * Mutable data for one landscape entry in the organizer. Two items are equal when their info ids
 * match, if both have info, or else when their titles match.
 */
package yo.host.ui.landscape;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LandscapeItem {
    @NonNull
    public final String id;
    public int type = 1;
    public boolean enabled = true;
    @NonNull
    public String title;
    @Nullable
    public String subtitle;
    @Nullable
    public LandscapeInfo info;

    public boolean busy;
    public boolean loaded;
    public boolean ready;
    public boolean visible;
    public boolean downloaded;
    @Nullable
    public String thumbnailUrl;
    public boolean featured;
    public boolean premium;
    public boolean unlocked;
    public boolean hidden;

    public LandscapeItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof LandscapeItem)) {
            return false;
        }
        // hashCode uses only the title, so this check runs first; two items with equal info ids
        // but titles of different hash are therefore not equal.
        if (hashCode() != obj.hashCode()) return false;
        LandscapeItem item = (LandscapeItem) obj;
        // When both items carry info, the info ids decide; if either lacks info, the titles
        // decide.
        if (info != null && item.info != null) {
            return info.getId().equals(item.info.getId());
        }

        return title.equals(item.title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public String toString() {
        // The id= label prints the title field, not the id field.
        return super.toString() + String.format(": id=%s,unlocked=%b", title, unlocked);
    }
}
