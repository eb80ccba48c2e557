/*
 * Shows the parental-control user agreement in a WebView. onCreate first checks connectivity. When
 * offline, it hands over to NetErrorActivity and finishes. Otherwise it configures the WebView,
 * builds the agreement address from the supported locale and the device model, and loads it. A
 * WebViewClient shows the progress bar when a page starts, hides it when the page finishes, and
 * sends mailto links to an external app.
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
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.util2.DisplaySafeUtils;
import com.hihonor.parentcontrol.parent.util2.LocaleUtils;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.Locale;

/**
 * 用户使用协议Activity
 */

public class UserAgreementActivity extends Activity {
    private static final String TAG = "UserAgreementActivity";

    private static final int PROGRESS_BAR_MAX_COUNT = 10;

    private static final int PROGRESS_BAR_INCREASE_RATE = 10;

    /**
     * url
     */
    private static final String AGREEMENT_HTML_URL =
            "https://www.vendor.example/minisite/cloudservice/parental-control-agreement/agreement-statement.htm";

    /**
     * 拼接url
     */
    private static final int BRANCH_ID = 3;

    private HwProgressBar progressBar;

    /**
     * 构造用户协议网址query参数
     *
     * @param language 语言
     * @param country 国家/地区
     * @return query参数字符串
     */
    private String buildQueryParams(String language, String country) {
        // Builds a query of the form ?country=X&language=L_C&branchid=3 in a builder with an
        // initial capacity of 100. country is CN when CommonUtils.isSpecificDeviceModel() is true
        // and OVS otherwise. Example: language zh and country CN on such a device give
        // ?country=CN&language=zh_CN&branchid=3.
        return new StringBuilder(100).append("?")
                .append(CommonUtils.isSpecificDeviceModel() ? "country=CN" : "country=OVS").append("&")
                .append("language=").append(language).append("_").append(country)
                .append("&branchid=").append(BRANCH_ID)
                .toString();
    }

    /**
     * 构造用户使用协议网址
     *
     * @return 用户使用协议网址
     */
    private String buildAgreementUrl() {
        // 获取应用支持的语言信息
        LocaleUtils.LangCountry languageCountry = LocaleUtils.getSupportedLocale();
        String language = languageCountry.getLanguage();
        String country = languageCountry.getCountry();
        Locale defaultLocale = Locale.getDefault();
        String languageTag = defaultLocale.toLanguageTag();
        // The country part becomes lowercase cn whenever the default locale's BCP 47 tag contains
        // Hans. For example, tag zh-Hans-CN with supported language zh gives language=zh_cn,
        // whatever country getSupportedLocale reported.
        return AGREEMENT_HTML_URL + buildQueryParams(language, languageTag.contains("Hans") ? "cn" : country);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 画出actionbar
        actionBar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, the extra names this screen as the action to take once the network is
        // connected. The activity then finishes and returns before any layout or WebView setup, so
        // progressBar is never assigned in that path.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(this, NetErrorActivity.class);
            intent.putExtra("action_on_network_connected", "action_to_parent_agreement");
            startActivity(intent);
            finish();
            return;
        }
        // Reports a fixed usage event code, only on the path where the page will actually be
        // shown.
        ReporterUtils.reportCode(800001115);
        setContentView(R.layout.web_text);
        DisplaySafeUtils.setDisplaySideMode(this);
        setupActionBar();
        progressBar = (HwProgressBar) findViewById(R.id.progress_bar);
        WebView webView = (WebView) findViewById(R.id.webView1);
        // The WebView gets JavaScript but no file access, content-provider access or geolocation,
        // and no password saving. Overview mode makes the page fit the screen width.
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(buildAgreementUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once loading finishes; onPageStarted makes it visible again for
                // each new navigation.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Steps the bar through 0, 10, 20 and so on up to the last pass's 9 * 10 = 90
                // before making it visible.
                for (int i = 0; i < PROGRESS_BAR_MAX_COUNT; i++) {
                    progressBar.setProgress(i * PROGRESS_BAR_INCREASE_RATE);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link goes to whichever app handles ACTION_VIEW for that URI, in a new
                // task. true is returned even when no such app exists, so the WebView never tries
                // to load the mailto address itself. Every other URL gets the default
                // WebViewClient handling.
                if (url != null && !url.isEmpty() && url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Logger2.error(TAG, "onOptionsItemSelected -> item null");
            return false;
        }
        // The up arrow enabled in setupActionBar behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTheme(int theme) {
        // The requested theme is ignored. The theme from getFlagOne is applied unless it equals
        // the no-theme value sdkVersionCode, in which case no theme is set here at all.
        int themeId = VersionCompat.getFlagOne();
        if (themeId != VersionCompat.sdkVersionCode) {
            super.setTheme(themeId);
        }
    }
}
