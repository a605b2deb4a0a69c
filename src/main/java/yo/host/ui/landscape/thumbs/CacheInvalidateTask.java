/*
 * Per-element action for ListUtils iteration that parses each string as a Uri and removes that
 * entry from the Picasso cache.
 */
package yo.host.ui.landscape.thumbs;

import android.net.Uri;

import com.squareup.picasso.Picasso;

import app.collections.ListUtils;

final class CacheInvalidateTask extends ListUtils.ItemAction<String> {
    final Picasso picasso;

    CacheInvalidateTask(Picasso picasso) {
        this.picasso = picasso;
    }

    @Override
    public void run() {
        picasso.invalidate(Uri.parse(getItem()));
    }
}
