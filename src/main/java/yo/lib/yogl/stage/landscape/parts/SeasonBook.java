/*
 * A landscape part that reacts to stage model changes of all or day by calling
 * doPossibleSeasonChange, which does nothing here and is for subclasses to override.
 * resolveSeasonId() gives the season of the model's day.
 */
package yo.lib.yogl.stage.landscape.parts;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

/**
 * A part whose content depends on the season of the moment shown. Subclasses load the content of
 * the season resolveSeasonId() names and reload it in doPossibleSeasonChange().
 */
public class SeasonBook extends LandscapePart {
	/**
	 * Folder of the season contents; when null the landscape's folder is used.
	 */
	public String assetsDir;
	/**
	 * The season whose content is shown, null before the first one is loaded.
	 */
	protected String mySeasonId;

	public SeasonBook(String path) {
		super(path);
		// The parts attach to the season's content once it is set, not to the book's own dob.
		myIsAutoContentContainer = false;
	}

	public SeasonBook(String path, String anchor) {
		super(path, anchor);
		// As in the other constructor, parts are not attached to the book's own dob.
		myIsAutoContentContainer = false;
	}

	public String getSeasonId() {
		return mySeasonId;
	}

	public String resolveSeasonId() {
		return stageModel.getDay().getSeasonId();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.day) doPossibleSeasonChange();
	}

	protected void doPossibleSeasonChange() {
	}
}
