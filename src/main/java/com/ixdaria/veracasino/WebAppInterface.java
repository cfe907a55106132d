/*
 * Bridge object added to each WebView so page JavaScript can call its annotated methods, which run
 * on a WebView background thread. The constructor requires a MainActivity context, reads the app
 * name and support email, and starts an asynchronous messaging-token request. Until that request
 * succeeds, getDeviceToken returns "default". Other methods return the time, copy text to the
 * clipboard, reload the main view on the UI thread and open a file from the public Downloads
 * folder.
 */
package com.ixdaria.veracasino;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class WebAppInterface {
    private Context context;
    private String os = "Android";
    private String token = "default";
    private String dateTime;
    private String appName;
    private String supportEmail;
    private MainActivity mainActivity;
    public WebAppInterface(Context c) {
        // Throws ClassCastException if the context is not a MainActivity.
        mainActivity = (MainActivity)c;
        appName = mainActivity.getString(R.string.app_name);
        supportEmail = mainActivity.getString(R.string.support_email);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed request leaves the token at "default".
                        if (task.isSuccessful()) {
                            token = task.getResult();
                        }
                    }
                });
    }

    @JavascriptInterface
    public String getSupportEmail() {
        return supportEmail;
    }

    @JavascriptInterface
    public String getAppName() {
        return appName;
    }

    @JavascriptInterface
    public String getDeviceToken() {
        return token;
    }

    @JavascriptInterface
    public String getOS() {
        return os;
    }

    @JavascriptInterface
    public String getDateTime() {
        // Whole seconds since the epoch as a decimal string, e.g. 12345678 ms gives "12345".
        dateTime = Long.valueOf(System.currentTimeMillis()/1000).toString();
        return dateTime;
    }

    @JavascriptInterface
    public void copyToClipboard(String txt) {
        ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("test", txt);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public void reloadWebViewMain() {
        // Bridge calls arrive off the UI thread, and WebView methods must run on it, so the reload
        // is posted there.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.reloadWebViewMain();
            }
        });
    }

    @JavascriptInterface
    public void openFile(String fileName) {
        // The name is appended as an encoded path segment under the public Downloads directory.
        Uri uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), fileName);
        // Text after the last dot, e.g. "report.pdf" gives "pdf"; with no dot lastIndexOf returns
        // -1, so the whole name is used.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Throws ActivityNotFoundException if no installed app handles the intent.
        mainActivity.startActivity(intent);
    }
}
