/*
 * Controller whose lifecycle hooks are empty; it always reports itself inactive and ignores
 * StartupTask events.
 */
package yo.activity;

import app.MainAppController;

public class StubController {

    public StubController(MainAppController host) {

    }

    public void onStart() {
    }

    public void onEvent(StartupTask e) {

    }

    public boolean isActive() {
        return false;
    }

    public void onStop() {

    }

    public void onDestroy() {

    }
}
