package app.runtime.ui.screen;

import app.display.DisplayContainer;

/**
 * A full-stage screen (loading, waiting, main) shown on the stage while it is current.
 */
public class ScreenModel extends DisplayContainer {
}
