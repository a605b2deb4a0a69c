package engine.runtime.ui.control;

import app.ui.control.Control;

/**
 * A panel control of a screen, placed by the screen's layout.
 */
public class Panel extends Control {
}
