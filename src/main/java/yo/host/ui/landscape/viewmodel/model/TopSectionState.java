package yo.host.ui.landscape.viewmodel.model;

import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;

/**
 * The options of the organizer's top section (edit button, landscape binding).
 */
public class TopSectionState extends LandscapeOptions {
}
