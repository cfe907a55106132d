/*
 * Shows the activity's error view on a load error, and its main view when a page finishes without
 * one; loadFailed carries the error from one callback to the next.
 */
package com.ixdaria.veracasino;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    private MainActivity mainActivity;
    private boolean loadFailed;

    public CustomWebViewClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        mainActivity.showWebViewError();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!loadFailed) {
            mainActivity.showWebViewMain();
        }
        // Reset after every finish so a later load that succeeds, such as a retry, shows the main
        // view again.
        loadFailed = false;
    }
}
