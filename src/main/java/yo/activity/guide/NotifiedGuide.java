/*
 * A TimedGuide whose doInit turns autoLaunch on when fromNotification or forced is set; both must
 * be set before start calls doInit.
 */
package yo.activity.guide;

/**
 * A guide a push message can ask for: then it is shown at once instead of after the usual wait.
 */
public abstract class NotifiedGuide extends TimedGuide {
    public boolean fromNotification;

    public NotifiedGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void doInit() {
        super.doInit();
        autoLaunch = fromNotification || forced;
    }
}
