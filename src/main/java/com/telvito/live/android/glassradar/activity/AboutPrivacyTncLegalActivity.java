/*
 * Shows one of four information pages, chosen by the shared AppConstants.webvwTitle value. Three
 * of them load into a WebView through Load_page; the legal text is rendered from an HTML string
 * resource into a TextView. onResume repeats the app-wide authentication check only after onStop
 * has raised the login request flag because the app went to the background. WebviewUrl keeps
 * clicked links in the same WebView and closes the dialog that Load_page opened.
 */
package com.telvito.live.android.glassradar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

public class AboutPrivacyTncLegalActivity extends Activity {

    private Header header;
    private TextView txtLegalDescription;
    private WebView webvwAboutPrivacyTncLegal;
    private RelativeLayout rlHeaderAboutPrivacyTncLegal;
    String link;
    /**
     * Created by Load_page only when the device is online, and dismissed in
     * WebviewUrl.onPageFinished; it stays null for the Legal view and when offline.
     */
    ProgressDialog dialog;
    /**
     * Set by the webvwTitle branch before the header is built; it stays empty when no branch
     * matches.
     */
    String headerText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_privacy_tnc_legal_screen);
        overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
        initialize_Controls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.ABOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (header != null) header.onResume(this);

        // The result is ignored and no listener is passed. So this call can only clear a summary
        // stored on an earlier day or start the daily auto login. This screen is not one of those
        // that chekForAuthentication sends back to the search screen.
        if (GlassRadarApp.checkLoginStatus() && Preferences.getLoginRequestStatus()) {
            GlassRadarApp.chekForAuthentication(this, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the header's menu button, so it acts the same as tapping that
        // button.
        if (header.btnMenu != null)
            header.btnMenu.performClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Raising the flag here makes the next onResume, on this or any other screen that checks
        // it, repeat the authentication check.
        if (GlassRadarApp.isApplicationBroughtToBackground()) {
            Preferences.setLoginRequsetStatus(true);
        }
        FlurryAgent.onEndSession(this);
    }

    private void initialize_Controls() {
        webvwAboutPrivacyTncLegal = (WebView) findViewById(R.id.webvwAboutPrivacyTncLegal);
        txtLegalDescription = (TextView) findViewById(R.id.txtLegalDescription);
        rlHeaderAboutPrivacyTncLegal = (RelativeLayout) findViewById(R.id.rlHeader);

        // Matching ignores case, so "tnc" also selects the terms page. If no branch matches, both
        // views keep their layout visibility and the title stays empty.
        if (AppConstants.webvwTitle.equalsIgnoreCase("TNC")) {
            txtLegalDescription.setVisibility(View.GONE);
            webvwAboutPrivacyTncLegal.setVisibility(View.VISIBLE);
            headerText = "    Terms and Conditions";
            Load_page("http://www.vendor.example/app/terms.htm");
        } else if (AppConstants.webvwTitle.equalsIgnoreCase("PrivacyPolicy")) {
            txtLegalDescription.setVisibility(View.GONE);
            webvwAboutPrivacyTncLegal.setVisibility(View.VISIBLE);
            headerText = "Privacy Policy";
            Load_page("http://www.vendor.example/app/disclaimer.htm");
        } else if (AppConstants.webvwTitle.equalsIgnoreCase("Legal")) {
            txtLegalDescription.setVisibility(View.VISIBLE);
            webvwAboutPrivacyTncLegal.setVisibility(View.GONE);
            headerText = "Legal";
            txtLegalDescription.setText(Html.fromHtml(getString(R.string.htmlFormattedText)));
        } else if (AppConstants.webvwTitle.equalsIgnoreCase("About")) {
            txtLegalDescription.setVisibility(View.GONE);
            webvwAboutPrivacyTncLegal.setVisibility(View.VISIBLE);
           headerText = "About";
            // The bundled asset still goes through Load_page, so it also shows the offline alert
            // when there is no connection.
            Load_page("file:///android_asset/GlassRadarInfo/About.html");
        }

        // Built after the branch so that headerText already holds the chosen title.
        header = new Header(rlHeaderAboutPrivacyTncLegal, this);
        header.setHeaderViews(0, getResources().getString(R.string.str_back),
                View.GONE, getResources().getString(R.string.str_sort), headerText, View.INVISIBLE);
    }

    /**
     * For Loading A particular Web Page In This WebView
     *
     * @param load_url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void Load_page(final String load_url) {

        if (Utils.isOnline(this)) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            // The later call wins, so the user can cancel the dialog with back while the page
            // loads.
            dialog.setCancelable(true);
            dialog.show();
            webvwAboutPrivacyTncLegal.getSettings().setJavaScriptEnabled(true);
            webvwAboutPrivacyTncLegal.getSettings().setBuiltInZoomControls(false);
            // Set before loadUrl so that the first page's onPageFinished reaches WebviewUrl and
            // dismisses the dialog.
            webvwAboutPrivacyTncLegal.setWebViewClient(new WebviewUrl());
            webvwAboutPrivacyTncLegal.loadUrl(load_url);

        } else
            Utils.displayAlert(this, getString(R.string.app_name), getString(R.string.str_internet_connection_error_msg));

    }

    /**
     * Keeps link navigation inside this WebView and dismisses the progress dialog
     * once a page has finished loading.
     */
    public class WebviewUrl extends WebViewClient {
        // If you will not use this method url links are opeen in new brower not
        // in webview
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including pages reached through links, so it dismisses
            // only while the dialog is still shown.
            if (dialog.isShowing() && null != dialog) {
                dialog.dismiss();
            }
        }
    }

}
