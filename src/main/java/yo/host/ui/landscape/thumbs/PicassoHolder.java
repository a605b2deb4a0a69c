/*
 * Process-wide holder for one Picasso instance; init replaces any earlier holder, and getInstance
 * returns null until init has run.
 */
package yo.host.ui.landscape.thumbs;

import com.squareup.picasso.Picasso;

public class PicassoHolder {
    private static PicassoHolder instance;

    private final Picasso picasso;

    private PicassoHolder(Picasso picasso) {
        this.picasso = picasso;
    }

    public static void init( Picasso picasso) {
        instance = new PicassoHolder(picasso);
    }

    public static PicassoHolder getInstance() {
        return instance;
    }

    public Picasso getPicasso() {
        return picasso;
    }

}
