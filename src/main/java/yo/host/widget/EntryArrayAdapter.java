/*
 * ArrayAdapter for label and value pairs: the standard adapter draws each row from toString, so
 * Entry returns its label for display while the value stays available to code that reads the
 * chosen item. The two constructors differ only in taking a List or an array.
 */
package yo.host.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class EntryArrayAdapter extends ArrayAdapter<EntryArrayAdapter.Entry> {
    public EntryArrayAdapter(Context context, int resource, int textViewResourceId, List<Entry> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public EntryArrayAdapter(Context context, int resource, int textViewResourceId, Entry[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public static class Entry {
        public String label;
        public String value;

        public Entry(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
