/*
 * Handles a tap on a dialog row. It starts the pin request for that widget kind, stores the kind
 * as the picker's selection, and closes the dialog.
 */
package yo.host.widget.config;

import android.content.DialogInterface;

import java.util.List;

class WidgetTypeClickListener implements DialogInterface.OnClickListener {
    private final WidgetPicker owner;
    private final List types;

    WidgetTypeClickListener(WidgetPicker config, List types) {
        this.owner = config;
        this.types = types;
    }

    public void onClick(DialogInterface dialog, int item) {
        owner.requestPinWidget((WidgetPicker.WidgetType) types.get(item));
        // Stored after the pin request is made, before the launcher's asynchronous success
        // broadcast can be handled.
        owner.selectedType = (WidgetPicker.WidgetType) types.get(item);
        dialog.dismiss();
    }
}
