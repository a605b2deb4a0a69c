/*
 * Re-exports one dimension resource id of yo.app.R under the same name.
 */
package app.valdero;

/**
 * Dimension resource ids of the photo editor.
 */
public final class DimenIds {
	public static final int preview_horizon_level_threshold = yo.app.R.dimen.preview_horizon_level_threshold;
}
