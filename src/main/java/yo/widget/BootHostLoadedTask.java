/*
 * Runnable whose run only writes one debug log line saying the host has loaded.
 */
package yo.widget;

import app.runtime.AppLog;

class BootHostLoadedTask implements Runnable {
	final BootReceiver host;
	BootHostLoadedTask(BootReceiver receiver){
		host = receiver;
	}
	@Override
	public void run() {
		AppLog.debug("BootReceiver, host loaded");
	}
}
