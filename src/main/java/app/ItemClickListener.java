/*
 * Turns a list click into a GL-thread task: it reads the clicked entry's value and passes it to
 * ScreenshotController.handleItem through SelectItemTask.
 */
package app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import yo.host.widget.EntryArrayAdapter;

class ItemClickListener implements AdapterView.OnItemClickListener {
    ItemClickListener(ScreenshotController owner, ListView listView) {
        this.owner = owner;
        this.listView = listView;
    }

    final ScreenshotController owner;
    final ListView listView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EntryArrayAdapter.Entry item = (EntryArrayAdapter.Entry) listView.getAdapter().getItem(position);
        final String itemId = item.value;
        // The id is read from the adapter before posting, so the GL-thread task carries only the
        // string and does not touch the adapter.
        owner.host.glThread.post(new SelectItemTask(this, itemId));
    }
}
