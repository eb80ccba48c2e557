/*
 * Shows the parental-control privacy statement in a WebView, or sends the user to NetErrorActivity
 * when there is no network. onCreate checks connectivity, reports an event code, builds the page
 * URL from the supported locale and device model, and loads it. An inline WebViewClient shows and
 * hides the progress bar around each page load and passes mailto links to an external app. The Up
 * button and the back key take the same path, so both report the same code.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.parentcontrol.parent.util2.LocaleUtils;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.Locale;

public class ParentControlPrivacyActivity extends Activity {
    private static final String TAG = "ParentControlPrivacyActivity";

    /**
     * Set in onCreate before the WebViewClient is attached; the client callbacks read it, so it
     * must be assigned first.
     */
    private HwProgressBar progressBar;

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, so the code is sent even though the activity is already finishing.
        ReporterUtils.reportCode(800001109);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, the extra tells NetErrorActivity which screen to reopen once connected.
        // The early return skips all view setup, so no WebView or progress bar exists for this
        // instance.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(this, NetErrorActivity.class);
            intent.putExtra("action_on_network_connected", "action_to_parent_privacy");
            startActivity(intent);
            finish();
            return;
        }
        ReporterUtils.reportCode(800001108);
        setContentView(R.layout.web_text);
        DisplaySafeUtils.setDisplaySideMode(this);
        setupActionBar();
        progressBar = findViewById(R.id.progress_bar);
        WebView webview = findViewById(R.id.webView1);
        // File, content and geolocation access are off, while JavaScript stays enabled for the
        // statement page.
        webview.getSettings().setGeolocationEnabled(false);
        webview.getSettings().setAllowContentAccess(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.loadUrl(getPrivacyUrl());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when a page finishes; onPageStarted makes it visible again for every
                // later navigation.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                for (int i = 0; i < 10; i++) {
                    progressBar.setProgress(i * 10);
                }
                // 显示loadingbar
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link opens in an external app through ACTION_VIEW. Returning true stops
                // the WebView from loading it, even when no app is found and the failure is only
                // logged. All other URLs get the default handling.
                if (url != null && !url.isEmpty() && url.startsWith("mailto:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Logger2.warn(TAG, "Email is not installed");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private String getPrivacyUrl() {
        LocaleUtils.LangCountry supportedLocale = LocaleUtils.getSupportedLocale();
        String language = supportedLocale.getLanguage();
        String country = supportedLocale.getCountry();
        // If the default locale tag contains "Hans", the country part becomes "cn" regardless of
        // the supported locale's country.
        return "https://www.vendor.example/minisite/cloudservice/parental-control/privacy-statement.htm"
            + buildQueryString(language, Locale.getDefault().toLanguageTag().contains("Hans") ? "cn" : country);
    }

    private String buildQueryString(String language, String country) {
        StringBuilder sb = new StringBuilder(100);
        // For example, language "zh" with country "cn" on a device matching the model check gives
        // "?country=CN&language=zh_cn&branchid=3"; other devices get "country=OVS".
        sb.append("?")
            .append(CommonUtils.isSpecificDeviceModel() ? "country=CN" : "country=OVS")
            .append("&")
            .append("language=").append(language)
            .append("_")
            .append(country)
            .append("&branchid=").append(3);
        return sb.toString();
    }

    @Override
    public void setTheme(int resid) {
        // The requested resid is ignored. The theme comes from VersionCompat.getFlagOne() and is
        // applied only when that value differs from sdkVersionCode.
        int flag = VersionCompat.getFlagOne();
        if (flag != VersionCompat.sdkVersionCode) {
            super.setTheme(flag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Logger2.error(TAG, "onOptionsItemSelected -> item null");
            return false;
        }
        // The Up arrow enabled in setupActionBar goes through onBackPressed, so it finishes the
        // screen and reports the same code as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
