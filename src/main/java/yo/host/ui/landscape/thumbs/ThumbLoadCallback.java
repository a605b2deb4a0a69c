/*
 * Picasso callback for a local thumbnail: success does nothing, while an error asks the loader to
 * generate the thumbnail file for this index and item through createThumbnail.
 */
package yo.host.ui.landscape.thumbs;

import com.squareup.picasso.Callback;

import yo.host.ui.landscape.LandscapeItem;

class ThumbLoadCallback implements Callback {
    final LandscapeThumbnailLoader loader;
    final int index;
    final LandscapeItem item;

    ThumbLoadCallback(LandscapeThumbnailLoader loader, int index, LandscapeItem item) {
        this.loader = loader;
        this.index = index;
        this.item = item;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        loader.createThumbnail(this.index, this.item);
    }
}
