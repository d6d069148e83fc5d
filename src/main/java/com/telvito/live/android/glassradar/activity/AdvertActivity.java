/*
 * Loads the URL from the "url" intent extra into a WebView built in code, but only after
 * GlassRadarApp's authentication check accepts this screen. onCreate adjusts the URL and
 * configures the view. onResume then does one of three things: it finishes the screen, loads or
 * reloads the page from the login listener, or loads the page directly. onStop marks a login check
 * as due when the app goes to the background. MyWebViewClient keeps navigation in the view and
 * closes the loading dialog.
 */
package com.telvito.live.android.glassradar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.listener.LoginTaskListener;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

/**
 * Shows the page from the "url" intent extra in a WebView built in code and added to llMain. The
 * static field lets other screens finish this one while it exists.
 */
public class AdvertActivity extends Activity {

    private Header header;
    private ProgressDialog progressDialog;
    public static AdvertActivity advertActivity;
    private WebView webViewBrowser;
    private LinearLayout llMain;
    private RelativeLayout rlHeader;
    private String url;
    /**
     * Stays false until the login listener first loads the page. After that, the listener reloads
     * the current page instead of loading the original URL again.
     */
    private boolean isLoadPage = false;
    private String TAG = AdvertActivity.class.getSimpleName();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertActivity = this;
        isLoadPage = false;
        setContentView(R.layout.layout_advert);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        header = new Header(rlHeader, this);
        header.setHeaderViews(View.VISIBLE, getResources().getString(R.string.str_back), View.GONE, null, getResources().getString(R.string.advert_header), View.VISIBLE);
        webViewBrowser = new WebView(this);
        // createInstance must run before CookieSyncManager.getInstance in onPause; without it,
        // getInstance throws IllegalStateException.
        CookieSyncManager.createInstance(this);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        url = getIntent().getStringExtra("url");
        // For URLs on the matched host, the bypass parameter is appended with the correct
        // separator. For example, "…/car?id=5" becomes "…/car?id=5&MobileBypass=true", and "…/car"
        // becomes "…/car?MobileBypass=true".
        if (url.contains("motors.co.uk") && url.contains("?")) {
            url += "&MobileBypass=true";
        } else if (url.contains("motors.co.uk") && !url.contains("?")) {
            url += "?MobileBypass=true";
        }
        webViewBrowser.getSettings().setLoadWithOverviewMode(true);
        webViewBrowser.getSettings().setUseWideViewPort(true);
        webViewBrowser.getSettings().setBuiltInZoomControls(true);
        webViewBrowser.getSettings().setJavaScriptEnabled(true);
        webViewBrowser.setWebViewClient(new MyWebViewClient());
        webViewBrowser.setWebChromeClient(new WebChromeClient());
        llMain.addView(webViewBrowser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (header != null)
            header.onResume(this);

        // A logged-out user never sees the page; the screen just closes.
        if (!GlassRadarApp.checkLoginStatus()) {
            finish();
        } else if (Preferences.getLoginRequestStatus()) {
            // The listener runs at once when the stored login date is today. Otherwise it runs
            // through the auto-login task's wrapper listener once that task reports completion. If
            // no login date is stored, it never runs and nothing loads.
            boolean isValid = GlassRadarApp.chekForAuthentication(this, new LoginTaskListener() {

                @Override
                public void onLoginTaskCompelted() {
                    if (!isLoadPage) {
                        if (Utils.isOnline(AdvertActivity.this)) {
                            webViewBrowser.loadUrl(url);
                            isLoadPage = true;
                            // The dialog is shown only on a live screen, which is why
                            // onPageFinished checks it for null.
                            if (!isFinishing()) {
                                progressDialog = ProgressDialog.show(AdvertActivity.this, "", "Loading....");
                            }
                        } else
                            Utils.displayAlert(AdvertActivity.this, getString(R.string.app_name), getString(R.string.str_internet_connection_error_msg));
                    } else {
                        // A later check, such as after a return from another app, refreshes
                        // whatever page is currently showing.
                        webViewBrowser.reload();
                        if (!isFinishing()) {
                            progressDialog = ProgressDialog.show(AdvertActivity.this, "", "Loading....");
                        }
                    }
                }
            });
            // False when the summary is missing or was loaded on an earlier day. In the
            // earlier-day case, chekForAuthentication has already started the search screen and
            // finished this one.
            if (!isValid)
                finish();
        } else {
            // A rejected screen only finishes; it loads nothing.
            if (!GlassRadarApp.chekForAuthentication(this, null))
                finish();
            else if (Utils.isOnline(this)) {
                webViewBrowser.loadUrl(url);
                progressDialog = ProgressDialog.show(this, "", "Loading....");
            } else
                Utils.displayAlert(this, getString(R.string.app_name), getString(R.string.str_internet_connection_error_msg));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.ADVERT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a move to another app stops the page and closes the dialog; switching between this
        // app's own screens leaves loading alone.
        if (GlassRadarApp.isApplicationBroughtToBackground()) {
            Preferences.setLoginRequsetStatus(true);
            webViewBrowser.stopLoading();
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
        }
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have taken the static field.
        if (advertActivity == this)
            advertActivity = null;
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Keeps link navigation inside this WebView instead of handing links to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // No dialog exists when the page was loaded while the screen was finishing.
            if (progressDialog != null)
                progressDialog.dismiss();
            AndroidLog.e(TAG, "Completed Load ==>  " + url);
        }
    }
}
