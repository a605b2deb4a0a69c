/*
 * Plain holder for an import's source URI, extras bundle and index.
 */
package yo.host.ui.landscape.viewmodel.data2;

import android.net.Uri;
import android.os.Bundle;

public class ImportRequest {

    public Uri uri;
    public Bundle extras;
    public int index;

}
