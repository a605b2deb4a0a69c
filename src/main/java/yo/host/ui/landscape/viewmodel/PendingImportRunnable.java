/*
 * Deferred import step that, when run, prepares the model for the stored name and then imports
 * that name into the stored folder at the stored position, in that order.
 */
package yo.host.ui.landscape.viewmodel;

class PendingImportRunnable implements Runnable {

    PendingImportRunnable(LandscapeOrganizerViewModel model, String folder, String category, int position) {
        this.model = model;
        // The folder argument becomes name and the category argument becomes folder, and run uses
        // them in those roles.
        this.name = folder;
        this.folder = category;
        this.position = position;
    }

    @Override
    public void run() {
        LandscapeOrganizerViewModel.prepareImport(model, name);
        model.importLandscape(name, folder, position);
    }

    final LandscapeOrganizerViewModel model;
    final String name;
    final String folder;
    final int position;
}
