/*
 * Shows an about page by reading an HTML template from the app assets, filling its placeholders
 * with the installed version name and locale-dependent text, and rendering the result in a WebView
 * with JavaScript enabled. A progress dialog is shown before loading starts, and the chrome client
 * dismisses it once load progress reaches 100. Page script can call the javaApi bridge, which
 * posts a runnable to the main thread controller and closes the activity. releaseResources sets
 * the destroyed flag and destroys the WebView.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import app.runtime.App;
import app.runtime.AppLog;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import rs.lib.ui.UiUtils;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends SingleFragmentActivity{
    /**
     * Created in setupViews before the page loads; ProgressChromeClient updates and dismisses it,
     * so it must exist before the WebView starts reporting progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true when releaseResources runs.
     */
    private boolean destroyed;

    public AboutActivity() {
        super(AppHost.getInstance().uiController);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState){
        // An UnsatisfiedLinkError while inflating the layout closes the activity without logging;
        // any other exception is logged first and then the activity closes.
        try {
            setContentView(R.layout.about_activity);
        }
        catch (UnsatisfiedLinkError e) {
            finish();
            return;
        }
        catch (Exception e) {
            AppLog.logException(e);
            finish();
            return;
        }

        UiUtils.applyTheme(this, findViewById(R.id.about_layout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(RsLocale.translate("About"));


        WebView codeWebView = (WebView) findViewById(R.id.web_content);
        InputStream codeIs = null;
        try {
            // If opening the asset fails, the stream stays null and is still handed to
            // readStreamUtf8.
            codeIs = getAssets().open("about/about.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String codeTxt = GeneralUtils.readStreamUtf8(codeIs);
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            // If the package lookup fails, the build-number placeholder stays in the page text.
            codeTxt = codeTxt.replace("<?=buildNumber?>", info.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String madeInRussiaText;
        // Cyrillic locales get the Russian sentence, and all other locales get the English one.
        if (RsLocale.isCyrillic()){
            madeInRussiaText = "Сделано в России, с любовью.";
        } else{
            madeInRussiaText = "Made in Russia with Love.";
        }
        codeTxt = codeTxt.replace("<?=madeInRussia?>", madeInRussiaText);
        // Stays empty outside Cyrillic locales, so the forum placeholder is removed from the page
        // rather than left visible.
        String forumText = "";
        if (RsLocale.isCyrillic()){
            forumText = "Задайте нам вопрос или сообщите о проблеме.\n" +
                    "<a href=\"http://4pda.ru/forum/index.php?showtopic=566120\" target=\"_blank\">Погода YoWindow на 4PDA</a><br/>\n<br/>\n";
        }
        codeTxt = codeTxt.replace("<?=4pda?>", forumText);

        WebChromeClient webChromeClient = new ProgressChromeClient();
        codeWebView.setWebChromeClient(webChromeClient);

        JsApi jsApi = new JsApi(getApplicationContext());
        WebSettings webSettings = codeWebView.getSettings();
        // Script must be enabled for page code to reach jsApi under the name javaApi.
        webSettings.setJavaScriptEnabled(true);
        codeWebView.addJavascriptInterface(jsApi, "javaApi");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(RsLocale.translate("Please wait..."));
        progressDialog.setProgress(0);
        progressDialog.show();

        // The asset path is the base URL, so relative links and resources in the edited template
        // resolve inside the about asset folder.
        codeWebView.loadDataWithBaseURL("file:///android_asset/about/about.html", codeTxt, "text/html", "utf-8", null);
    }

    @Override
    protected void releaseResources() {
        destroyed = true;
        WebView codeWebView = (WebView) findViewById(R.id.web_content);
        if(codeWebView != null) {
            codeWebView.destroy();
        }
    }


    /**
     * Bridge exposed to page script; only methods annotated with JavascriptInterface can be called
     * from JavaScript.
     */
    final class JsApi {
        public JsApi(Context context) {
        }

        @JavascriptInterface
        public void enableDebug() {
            // Bridge calls arrive on a WebView background thread, so the runnable is posted to the
            // main thread controller before the activity finishes.
            App.getInstance().mainThreadController.post(new OwnerToggleRunnable(this));
            finish();
        }

    }


    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Load progress runs from 0 to 100; the dialog is dismissed only at exactly 100.
            progressDialog.setProgress(progress);
            if(progress == 100) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, progress);
        }

    }
}
