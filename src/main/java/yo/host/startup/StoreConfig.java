package yo.host.startup;

/**
 * Static store settings; disabled by default with the Play Store selected.
 */
public class StoreConfig {
    public static Boolean enabled = false;
    public static AppConfig.Store store = AppConfig.Store.PLAY_STORE;
    /**
     * Crash reports go to the crash-report service only when a build turns this on.
     */
    public static boolean crashReportEnabled = false;
}
