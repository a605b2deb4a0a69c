/*
 * Runnable that marks its SingleFragmentActivity ready and builds its content, unless the activity
 * was already destroyed when it runs.
 */
package app.ui;

/**
 * Postponed execution of UI setup logic.
 */
class DeferredInit implements java.lang.Runnable
{
    final SingleFragmentActivity host;

    DeferredInit(SingleFragmentActivity singleFragment)
    {
        this.host = singleFragment;
    }

    @Override
    public void run()
    {
        if (host.destroyed)
            return;

        host.ready = true;
        host.setUpContent();
    }
}
