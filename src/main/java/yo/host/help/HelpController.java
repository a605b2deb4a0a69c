/*
 * Runs the in-app help flow as a chain of dialogs: show builds a fresh settings session and page
 * tree, and openPage replaces the visible dialog with one built for the chosen page. List pages
 * open child pages through HelpItemClickListener, and Back steps to the parent through goBack. The
 * current-weather and forecast pages let the user pick a new weather provider; the picked id
 * returns through onCurrentProviderChosen or onForecastProviderChosen, which may ask yes/no
 * questions before writing it to weatherSession and applying changes. close dismisses the dialog
 * and fires weatherChangeEvent. show must run before any provider callback, since those read
 * weatherSession.
 */
package yo.host.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import yo.activity.MainFragment;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.weather.WeatherSettingsController;
import yo.lib.model.location.Location;
import yo.lib.model.location.StationInfo;
import yo.lib.model.weather.WeatherManager;

public class HelpController {
    /**
     * Root list page; the parent links set by addChild let goBack walk up from any child to it.
     */
    private HelpPage rootPage;
    /**
     * The single visible help dialog, or null; dismissDialog clears it before openPage builds the
     * next one.
     */
    private AlertDialog dialog;
    /**
     * Page shown last; set to null by Back on the root, and compared against by
     * PageDismissListener.
     */
    HelpPage currentPage;
    /**
     * Settings session created by show for the selected location; every provider callback reads
     * and writes it.
     */
    WeatherSettingsController weatherSession;
    /**
     * Set when the user accepted the extra forecast offer; setCurrentProvider with setAsGlobal
     * then also clears the forecast id and resets this flag.
     */
    boolean forecaEnabled;
    /**
     * These listeners are built once and shared by every page dialog the controller builds.
     */
    private DialogInterface.OnDismissListener dismissListener = new ControllerDismissListener(this);
    private View.OnClickListener changeCurrentListener = new CurrentChangeClickListener(this);
    private View.OnClickListener changeForecastListener = new ForecastChangeClickListener(this);
    private View.OnClickListener findLocationListener = new FindLocationClickListener(this);
    /**
     * Dispatched with null when help ends through close or through a dismissal the controller did
     * not start.
     */
    public Signal weatherChangeEvent = new Signal();
    /**
     * Fragment supplying the activity, location, search and feedback entry points; null after
     * detach.
     */
    MainFragment host;

    /**
     * Node of the help page tree: type 1 shows its children as a list, type 2 is a content page
     * chosen by pageId, and parent drives Back navigation.
     */
    static class HelpPage {
        public String heading;
        public int iconRes;
        public int pageId;
        public HelpPage parent;
        public String title;
        public int type;
        List<HelpPage> children;

        private HelpPage() {
        }

        /**
         * Creates the child list on first use and links the child back to this page.
         */
        public void addChild(HelpPage page) {
            if (this.children == null) {
                this.children = new ArrayList();
            }
            this.children.add(page);
            page.parent = this;
        }

        @Override
        public String toString() {
            // Used by the openPage and dismiss logs; it prints heading, not title.
            return super.toString() + String.format(": type=%d, title=%s", this.type, this.heading);
        }
    }

    public HelpController(MainFragment host) {
        this.host = host;
    }

    /**
     * Locks to portrait only when AppLog.debugEnabled is set; otherwise only logs nothing and does
     * nothing.
     */
    private void lockOrientation() {
        if (AppLog.debugEnabled) {
            AppLog.info("HelpController", "lockOrientation:");
            Activity activity = this.host.getMainActivity();
            // Uses portrait below API 18 and user portrait on API 18 and above.
            if (Build.VERSION.SDK_INT < 18) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        }
    }

    /**
     * Reached from PageDismissListener when the dismissed page is still current or help has ended.
     */
    final void unlockOrientation() {
        AppLog.info("HelpController", "unlockOrientationIfPossible:");
        // Unspecified hands orientation back to the system.
        this.host.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The dialog is dismissed with its listener detached, so the change event is fired here
     * explicitly, once.
     */
    final void close() {
        dismissDialog();
        this.weatherChangeEvent.dispatch(null);
    }

    /**
     * Asked when the chosen current provider is one of the two ids checked in
     * onCurrentProviderChosen while the global forecast provider differs; both answers end in
     * applyCurrentProvider, Yes first switching the forecast.
     */
    private void askForecaAlso(String providerId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.host.getActivity());
        builder.setMessage(RsLocale.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getProviderName("foreca")));
        builder.setPositiveButton(RsLocale.translate("Yes"), new ForecaUseYesListener(this, providerId));
        builder.setNegativeButton(RsLocale.translate("No"), new ForecaUseNoListener(this, providerId));
        builder.create().show();
    }

    /**
     * A null id is shown by the default forecast provider's name; Yes clears the session's
     * forecast id before storing, No stores without clearing.
     */
    private void askUseForecastProvider(String providerId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.host.getActivity());
        builder.setMessage(RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?", WeatherManager.getProviderName(providerId == null ? WeatherManager.geti().getDefaultProviderId("forecast") : providerId), this.weatherSession.getLocationInfo().getName()));
        builder.setPositiveButton(RsLocale.translate("Yes"), new ForecastUseYesListener(this, providerId));
        builder.setNegativeButton(RsLocale.translate("No"), new ForecastUseNoListener(this, providerId));
        builder.create().show();
    }

    /**
     * Title of the host's selected location, embedded in the HTML line of both provider pages.
     */
    private String getLocationTitle() {
        return this.host.getLocationHolder().getLocation().getInfo().formatTitle();
    }

    /**
     * Called on Back release: from a child page it reopens the parent's dialog; on the root it
     * only clears currentPage, since BackKeyListener does not consume the key.
     */
    final void goBack() {
        if (this.currentPage != null) {
            HelpPage parent = this.currentPage.parent;
            if (parent == null) {
                this.currentPage = null;
            } else {
                openPage(parent);
            }
        }
    }

    /**
     * Rebuilt on each show, so the page set follows the current geo setting.
     */
    private void initPages() {
        // The root is pageId 5 and type 1, so openPage builds it as a list carrying the Report
        // issue row.
        this.rootPage = new HelpPage();
        this.rootPage.pageId = 5;
        this.rootPage.type = 1;
        this.rootPage.heading = RsLocale.translate("What happened?");
        String title = RsLocale.translate("Weather on screen doesn't match weather outside");
        // Children are type 2 content pages; pageIds 2 and 3 are always added and 4 only with
        // geolocation enabled, so the root list has two or three rows.
        HelpPage page = new HelpPage();
        page.pageId = 2;
        page.type = 2;
        page.heading = title;
        page.title = title;
        page.iconRes = R.drawable.ic_cloud_queue_grey_24dp;
        this.rootPage.addChild(page);
        String forecaTitle = RsLocale.translate("Forecast doesn't come true");
        page = new HelpPage();
        page.pageId = 3;
        page.type = 2;
        page.heading = forecaTitle;
        page.title = forecaTitle;
        page.iconRes = R.drawable.ic_cloud_queue_grey_24dp;
        this.rootPage.addChild(page);
        if (AppHost.getInstance().getModel().getLocationManager().isGeoLocationEnabled()) {
            String locationTitle = RsLocale.translate("Location is wrong");
            page = new HelpPage();
            page.pageId = 4;
            page.type = 2;
            page.heading = locationTitle;
            page.title = locationTitle;
            page.iconRes = R.drawable.ic_my_location_grey_24dp;
            this.rootPage.addChild(page);
        }
    }

    /**
     * Same question for current weather; a null id is shown by the default current provider's
     * name, Yes calls setCurrentProvider with setAsGlobal true and No with false.
     */
    private void askUseCurrentProvider(String providerId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.host.getActivity());
        builder.setMessage(RsLocale.format("Do you want to use \"{0}\" for \"{1}\"?", WeatherManager.getProviderName(providerId == null ? WeatherManager.geti().getDefaultProviderId("current") : providerId), this.weatherSession.getLocationInfo().getName()));
        builder.setPositiveButton(RsLocale.translate("Yes"), new CurrentUseYesListener(this, providerId));
        builder.setNegativeButton(RsLocale.translate("No"), new CurrentUseNoListener(this, providerId));
        builder.create().show();
    }

    /**
     * The session and page tree must exist before the root dialog opens, and the session is what
     * later provider callbacks use.
     */
    public void show() {
        App.getInstance().analytics.logEvent("help_open", null);
        // A new session on each show replaces the one from any earlier show.
        this.weatherSession = new WeatherSettingsController();
        this.weatherSession.setLocationIdFromSelected();
        initPages();
        lockOrientation();
        openPage(this.rootPage);
    }

    /**
     * After this, methods that reach host would throw NullPointerException, so no page may be
     * opened once detached.
     */
    public void detach() {
        this.host = null;
    }

    /**
     * Replaces whatever help dialog is showing with one built for page, so only one is up at a
     * time.
     */
    void openPage(HelpPage page) {
        AppLog.infoFormat("HelpController", "openPage: %s", page);
        // The old dialog's listener is detached before it is dismissed, so switching pages fires
        // no weatherChangeEvent.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host.getMainActivity());
        if (!TextUtils.isEmpty(page.heading)) {
            builder.setTitle(page.heading);
        }
        // Page ids: 2 current weather, 3 forecast, 4 wrong location; type 1 is a list of sub-pages
        if (page.pageId == 2) {
            App.getInstance().analytics.logEvent("help_current", null);
            buildCurrentPage(builder);
        } else if (page.pageId == 3) {
            App.getInstance().analytics.logEvent("help_forecast", null);
            buildForecastPage(builder);
        } else if (page.pageId == 4) {
            App.getInstance().analytics.logEvent("help_wrong_location", null);
            buildWrongLocationPage(builder);
        } else if (page.type == 1) {
            buildListPage(builder, page);
        }
        // Each page dialog gets its own Back listener, which calls goBack.
        builder.setOnKeyListener(new BackKeyListener(this));
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(new PageDismissListener(this, page));
        this.dialog.setOnDismissListener(this.dismissListener);
        // Set before show so listeners triggered by the new dialog see it as current.
        this.currentPage = page;
        this.dialog.show();
    }

    /**
     * Null means the picker ended without a choice and nothing happens; an empty id stands for no
     * explicit provider and continues as null. Example: picking either listed id while the global
     * forecast provider is a different one asks askForecaAlso first; if the global forecast
     * already equals the first listed id, it goes straight to applyCurrentProvider.
     */
    void onCurrentProviderChosen(String providerId) {
        if (providerId != null) {
            if ("".equals(providerId)) {
                providerId = null;
            }
            App.getInstance().analytics.logEvent("help_current_change_ok", null);
            if (("foreca".equals(providerId) || "foreca-nowcasting".equals(providerId)) && !"foreca".equals(WeatherManager.geti().getForecastProviderId())) {
                askForecaAlso(providerId);
            } else {
                applyCurrentProvider(providerId);
            }
        }
    }

    /**
     * Does nothing when no dialog is up; clearing the listener first keeps
     * ControllerDismissListener silent for this dismissal.
     */
    final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Location currently held by the host; both provider pages read its info and provider ids.
     */
    final Location getLocation() {
        return this.host.getLocationHolder().getLocation();
    }

    /**
     * Forecast page: explanatory text, the location title with the resolved forecast provider name
     * in bold, and a Change button wired to ForecastChangeClickListener.
     */
    private void buildForecastPage(AlertDialog.Builder builder) {
        Location location = getLocation();
        View page = LayoutInflater.from(this.host.getMainActivity()).inflate(R.layout.help_page_weather_provider, null);
        String text = RsLocale.translate("Unfortunately, even today, scientists can't predict the weather with 100% accuracy.") + "\n\n" + RsLocale.translate("If the weather forecast is constantly wrong, try to change the weather service.");
        ((TextView) page.findViewById(R.id.text)).setText(text);
        String forecastProviderId = location.resolveProviderId("forecast");
        String forecastProviderName = WeatherManager.getForecastProviderName(forecastProviderId);
        ((TextView) page.findViewById(R.id.location)).setText(Html.fromHtml(getLocationTitle() + ". " + RsLocale.translate("Weather forecast") + ": <b>" + forecastProviderName + "</b>"));
        ((TextView) page.findViewById(R.id.provider)).setVisibility(View.GONE);
        Button actionButton = (Button) page.findViewById(R.id.button);
        actionButton.setText(RsLocale.translate("Change"));
        actionButton.setOnClickListener(this.changeForecastListener);
        builder.setView(page);
    }

    /**
     * Current-weather page: explanatory text, the location title with the provider or station name
     * in bold, and a Change button wired to CurrentChangeClickListener.
     */
    private void buildCurrentPage(AlertDialog.Builder builder) {
        Location location = getLocation();
        View page = LayoutInflater.from(this.host.getMainActivity()).inflate(R.layout.help_page_weather_provider, null);
        TextView text = (TextView) page.findViewById(R.id.text);
        String textString = RsLocale.translate("Usually, the weather doesn't match when:") + "\n" + "• " + RsLocale.translate("The closest weather station is far away.") + "\n" + "• " + RsLocale.translate("The weather often changes during the day.");
        StationInfo stationInfo = location.getInfo().getStationInfo();
        // A missing station counts as not private, so stationInfo is only dereferenced below when
        // it is non-null.
        boolean isPws = false;
        if (stationInfo != null) {
            isPws = stationInfo.isPws();
        }
        // A private station swaps the general explanation for a warning and advice to change the
        // source.
        text.setText(isPws ? RsLocale.translate("The weather is reported from a Private Weather Station.") + " " + RsLocale.translate("This station may not be reliable.") + "\n\n" + RsLocale.translate("We strongly advise you to change the weather source.") : textString);
        // The bold name is the station's own name for a private station, otherwise this provider
        // name.
        String currentProviderName = WeatherManager.getCurrentProviderName(location.getManager().resolveProviderId(location.getId(), "current"));
        ((TextView) page.findViewById(R.id.location)).setText(Html.fromHtml(getLocationTitle() + ". " + RsLocale.translate("Current weather") + ": <b>" + (isPws ? stationInfo.getName() : currentProviderName) + "</b>"));
        ((TextView) page.findViewById(R.id.provider)).setVisibility(View.GONE);
        Button actionButton = (Button) page.findViewById(R.id.button);
        actionButton.setText(RsLocale.translate("Change"));
        actionButton.setOnClickListener(this.changeCurrentListener);
        builder.setView(page);
    }

    /**
     * Null means no choice; an empty id becomes null. When the location has no forecast provider
     * of its own the choice is stored without a question, otherwise the user is asked.
     */
    void onForecastProviderChosen(String providerId) {
        if (providerId != null) {
            if ("".equals(providerId)) {
                providerId = null;
            }
            App.getInstance().analytics.logEvent("help_forecast_change_ok", null);
            if (this.weatherSession.getLocationInfo().getForecastProviderId() == null) {
                setForecastProvider(providerId, false);
            } else {
                askUseForecastProvider(providerId);
            }
        }
    }

    /**
     * With setAsGlobal, clearProviderId runs before the provider is stored and the changes are
     * applied.
     */
    final void setForecastProvider(String providerId, boolean setAsGlobal) {
        if (setAsGlobal) {
            this.weatherSession.clearProviderId("forecast");
        }
        this.weatherSession.onGlobalProviderSelected(providerId, "forecast");
        this.weatherSession.applyChanges();
    }

    /**
     * Wrong-location page: explanatory text plus a button that closes help and opens location
     * search.
     */
    private void buildWrongLocationPage(AlertDialog.Builder builder) {
        View page = LayoutInflater.from(this.host.getMainActivity()).inflate(R.layout.help_page_text_with_action, null);
        String text = RsLocale.translate("Unfortunately, automatic location search may be incorrect.") + "\n\n" + RsLocale.translate("Try to find your place manually.");
        ((TextView) page.findViewById(R.id.text)).setText(text);
        Button actionButton = (Button) page.findViewById(R.id.button);
        actionButton.setText(RsLocale.translate("Find your location"));
        actionButton.setOnClickListener(this.findLocationListener);
        builder.setView(page);
    }

    /**
     * Shared by the direct path and both answers of askForecaAlso. Example: a location with no
     * current provider of its own stores the choice at once through setCurrentProvider(id, false);
     * one with its own provider is asked through askUseCurrentProvider first.
     */
    void applyCurrentProvider(String providerId) {
        if (this.weatherSession.getLocationInfo().getCurrentProviderId() == null) {
            setCurrentProvider(providerId, false);
        } else {
            askUseCurrentProvider(providerId);
        }
    }

    /**
     * With setAsGlobal, the session's current id is cleared first, plus the forecast id when
     * forecaEnabled, resetting that flag; then the choice is stored and changes applied.
     */
    void setCurrentProvider(String providerId, boolean setAsGlobal) {
        if (setAsGlobal) {
            this.weatherSession.clearProviderId("current");
            if (this.forecaEnabled) {
                this.weatherSession.clearProviderId("forecast");
                this.forecaEnabled = false;
            }
        }
        this.weatherSession.onGlobalProviderSelected(providerId, "current");
        this.weatherSession.applyChanges();
    }

    /**
     * List page: an adapter shows the page's children, and tapping a row opens that child through
     * openPage.
     */
    private void buildListPage(AlertDialog.Builder builder, HelpPage page) {
        Iterator it = page.children.iterator();
        List<CharSequence> headings = new ArrayList();
        while (it.hasNext()) {
            HelpPage pageChild = (HelpPage) it.next();
            headings.add(pageChild.heading);
        }
        headings.toArray(new CharSequence[headings.size()]);
        View listPage = LayoutInflater.from(this.host.getMainActivity()).inflate(R.layout.help_page_list, null);
        HelpItemAdapter adapter = new HelpItemAdapter(this, page);
        ListView listView = (ListView) listPage.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HelpItemClickListener(this, page));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        builder.setView(listPage);
        // Only the root, pageId 5, shows the Report issue row beneath the list.
        if (page.pageId == 5) {
            View actionSection = listPage.findViewById(R.id.action_section);
            actionSection.setVisibility(View.VISIBLE);
            actionSection.setOnClickListener(new ReportIssueClickListener(this));
            ((ImageView) listPage.findViewById(R.id.icon)).setImageResource(R.drawable.ic_send_grey600_24dp);
            ((TextView) listPage.findViewById(R.id.title)).setText(RsLocale.translate("Report issue"));
        }
    }
}
