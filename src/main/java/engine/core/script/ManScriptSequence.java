/*
 * Wraps a ScriptGroup so that several scripts run as one ManScript: doStart runs the group as a
 * sub-script and mirrors its outcome, cancelling this script when the group was cancelled and
 * finishing it otherwise.
 */
package engine.core.script;

import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;
import yo.lib.yogl.town.man.ManScript;

/**
 * Runs the man scripts added to it one after another, as one man script.
 */
public class ManScriptSequence extends ManScript {

	private final ScriptGroup myGroup = new ScriptGroup();

	public ManScriptSequence() {
		super(null);
	}

	public void add(Script script) {
		myGroup.add(script);
	}

	@Override
	protected void doStart() {
		runSubScript(myGroup, new FinishListener() {
			@Override
			public void onEvent(Script script) {
				if (script.isCancelled()) {
					cancel();
				} else {
					finish();
				}
			}
		});
	}

}
