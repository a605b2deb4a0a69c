/*
 * Carries the clicked entry's id onto the GL thread and passes it, with the listener's controller,
 * to ScreenshotController.handleItem.
 */
package app;

class SelectItemTask implements Runnable {
    SelectItemTask(ItemClickListener parent, String itemId) {
        this.parent = parent;
        this.itemId = itemId;
    }

    final ItemClickListener parent;
    final String itemId;

    @Override
    public void run() {
        ScreenshotController.handleItem(parent.owner, itemId);
    }
}
