/*
 * Starts WebView downloads with the system DownloadManager, saving each file under a guessed name
 * in the public Downloads folder and showing that name in a toast. Without storage write
 * permission it passes every argument and itself to the activity's checkDownloadPermission and
 * stops, so the download can be started again later.
 */
package com.ixdaria.veracasino;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

public class CustomDownloadListener implements DownloadListener {
    private MainActivity mainActivity;

    public CustomDownloadListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (mainActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mainActivity.checkDownloadPermission(url, userAgent, contentDisposition, mimetype, contentLength, this);
            return;
        }
        // The name comes from the Content-Disposition header, the URL and the MIME type: a URL
        // ending in a.pdf, with no disposition and application/pdf, gives a.pdf.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        request.addRequestHeader("User-Agent", userAgent);
        // Sends the WebView's cookies for this URL so the download carries the same session as the
        // page.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(mainActivity, fileName, Toast.LENGTH_SHORT).show();
    }
}
