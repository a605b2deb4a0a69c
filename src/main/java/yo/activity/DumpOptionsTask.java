/*
 * When run, logs the loaded Options instance's text at debug level. The debug menu posts it.
 */
package yo.activity;

import app.runtime.AppLog;
import yo.host.storage.Options;

class DumpOptionsTask implements Runnable{
	final DebugMenuItemClickListener parent;

	DumpOptionsTask(DebugMenuItemClickListener debugMenuItemClickListener) {
		this.parent = debugMenuItemClickListener;
	}

	@Override
	public void run() {
		AppLog.debug(Options.getLoadedInstance().toString());
	}
}
