/*
 * Hosts three stacked WebViews: the main site loaded from a string resource, and local preloader
 * and error pages from app assets. Each show method makes one of them visible and hides the other
 * two. onCreate builds the shared clients, applies common settings, shows the preloader, then
 * restores or starts the main page. The clients, download listener and JavaScript bridge receive
 * this activity and call back into its protected show, reload and permission methods, while the
 * main view's history survives recreation through the saved Bundle.
 */
package com.ixdaria.veracasino;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
    /**
     * Protected and exposed through getWebViewMain so collaborators holding this activity can
     * reach the main view.
     */
    protected WebView webViewMain;
    private WebView webViewPreloader;
    private WebView webViewError;
    private WebSettings webSettingsMain;
    private WebSettings webSettingsPreloader;
    private WebSettings webSettingsError;
    /**
     * One client instance is created per activity and set only on the main WebView.
     */
    private CustomWebViewClient customWebViewClient;

    public WebView getWebViewMain() {
        return webViewMain;
    }

    /**
     * Also receives every activity result forwarded from onActivityResult.
     */
    private CustomWebChromeClient customWebChromeClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        customWebViewClient = new CustomWebViewClient(this);
        customWebChromeClient = new CustomWebChromeClient(this);

        webViewMain = findViewById(R.id.WebViewMain);
        webViewPreloader = findViewById(R.id.WebViewPreloader);
        webViewError = findViewById(R.id.WebViewError);

        webSettingsMain = webViewMain.getSettings();
        webSettingsPreloader = webViewPreloader.getSettings();
        webSettingsError = webViewError.getSettings();

        initWebViewPreloader();
        initWebViewCommon();

        // The preloader is made visible before the main load starts, so it covers the main page
        // until something calls showWebViewMain or showWebViewError.
        showWebViewPreloader();

        initWebViewMain();
        // A non-null Bundle means recreation, so the saved back/forward history is restored
        // instead of loading the start URL again.
        if (savedInstanceState != null) {
            webViewMain.restoreState(savedInstanceState);
        }
        else {
            webViewMain.loadUrl(getString(R.string.main_url));
        }

        initWebViewError();
    }

    private void initWebViewMain() {
        webViewMain.setWebViewClient(customWebViewClient);
        webViewMain.setWebChromeClient(customWebChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The API exists only from KitKat; remote debugging is switched on only when the app
            // is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webViewMain.setDownloadListener(new CustomDownloadListener(this));
    }

    private void initWebViewPreloader() {
        String path = "file:///android_asset/pages/preloader.html";
        webViewPreloader.loadUrl(path);
    }

    private void initWebViewError() {
        String path = "file:///android_asset/pages/error.html";
        webViewError.loadUrl(path);
    }

    @SuppressLint({"SetJavaScriptEnabled", "HardwareIds"})
    private void initWebViewCommon() {
        // Three space-separated parts: the configured agent, the hash version and the device's
        // ANDROID_ID, e.g. "Agent v1 abc123".
        String customUserAgent =
                getString(R.string.user_agent) + " " +
                getString(R.string.hash_version) + " " +
                Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        for (WebSettings webSettings : Arrays.asList(webSettingsMain, webSettingsPreloader, webSettingsError)) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUserAgentString(customUserAgent);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
        }

        // Only the two local asset pages may read other file URLs or reach any origin from a file
        // page.
        for (WebSettings webSettings : Arrays.asList(webSettingsPreloader, webSettingsError)) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        // The main view loads remote content, so it keeps file-to-file and universal file access
        // off.
        webSettingsMain.setAllowFileAccessFromFileURLs(false);
        webSettingsMain.setAllowUniversalAccessFromFileURLs(false);

        for (WebView webView : Arrays.asList(webViewMain, webViewPreloader, webViewError)) {
            // Each WebView gets its own bridge instance, so each construction starts its own
            // messaging-token request; pages reach it as the global WebAppInterface.
            webView.addJavascriptInterface(new WebAppInterface(this), "WebAppInterface");
        }
    }

    protected void showWebViewMain() {
        webViewMain.setVisibility(View.VISIBLE);
        webViewPreloader.setVisibility(View.GONE);
        webViewError.setVisibility(View.GONE);
    }

    protected void showWebViewPreloader() {
        webViewPreloader.setVisibility(View.VISIBLE);
        webViewMain.setVisibility(View.GONE);
        webViewError.setVisibility(View.GONE);
    }

    protected void showWebViewError() {
        webViewError.setVisibility(View.VISIBLE);
        webViewMain.setVisibility(View.GONE);
        webViewPreloader.setVisibility(View.GONE);
    }

    protected void reloadWebViewMain() {
        webViewMain.reload();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the main view's history and only leaves the activity when there is
        // nothing to go back to.
        if (webViewMain.canGoBack()) {
            webViewMain.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When the system says a rationale should be shown, the user only gets a toast and no request
     * is made; otherwise storage write permission is requested with request code 100.
     */
    protected void checkDownloadPermission(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, CustomDownloadListener customDownloadListener) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to save files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        }
        else {
            ActivityCompat.requestPermissions(this,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chrome client sees every result, whatever its request code.
        customWebChromeClient.mainActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Main view history goes into the same Bundle that onCreate later passes to restoreState.
        webViewMain.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
