package yo.host.startup;

/**
 * Static store settings; disabled by default with the Play Store selected.
 */
public class StoreConfig {
    public static Boolean enabled = false;
    public static AppConfig.Store store = AppConfig.Store.PLAY_STORE;
}
