/*
 * Connects WebView file uploads to a system picker. onShowFileChooser keeps the page's callback
 * and starts the chooser for a result; mainActivityResult, once the activity passes results to it,
 * answers that callback and clears it.
 */
package com.ixdaria.veracasino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private MainActivity mainActivity;
    private ValueCallback<Uri[]> filePathCallback;

    public CustomWebChromeClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        // Returning true tells WebView the request is handled here, so it waits for the callback.
        mainActivity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    protected void mainActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
        // Null is sent when the picker was cancelled or returned no URI. Clearing the field
        // afterwards makes a repeated result with request code 1 return early.
        filePathCallback.onReceiveValue(picked ? new Uri[] {data.getData()} : null);
        filePathCallback = null;
    }
}
