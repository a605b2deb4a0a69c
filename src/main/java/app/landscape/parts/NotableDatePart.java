/*
 * Tracks whether the current day is notable date 1 and calls addContent or removeContent only when
 * that answer changes. It re-checks on attach and on day or full model changes, and detaching
 * removes content that was added.
 */
package app.landscape.parts;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class NotableDatePart extends LandscapePart {

	private boolean contentAdded = false;

	private void updateContent() {
		boolean addContent = getLandscape().getStageModel().getDay().isNotableDate(1);
		// Returning when nothing changed keeps add or remove from running twice in a row for the
		// same state.
		if (contentAdded == addContent) return;
		contentAdded = addContent;
		if (addContent) {
			addContent();
		} else {
			removeContent();
		}
	}

	@Override
	protected void doAttach() {
		updateContent();
	}

	@Override
	protected void doDetach() {
		// The flag is reset before removing, so a later attach starts from "not added".
		if (contentAdded) {
			contentAdded = false;
			removeContent();
		}
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if (delta.all || delta.day)
			updateContent();
	}

	private void addContent() {
	}

	private void removeContent() {
	}
}
