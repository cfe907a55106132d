/*
 * Robolectric tests that drive MainActivity through its main, preloader and error WebViews, its
 * JavaScript bridge, its WebView and chrome clients, back navigation, recreation, file choosing
 * and downloads. JUnit builds a new instance for each test, so every test gets a freshly set-up
 * activity and fresh shadows. Most checks go through the main view's shadow, the bridge object and
 * the client registered on it.
 */
package com.ixdaria.veracasino;

import static com.ixdaria.veracasino.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.webkit.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: launchShowsPreloaderAndLoadsPages pairs each view, by index, with the
     * expected page.
     */
    private static final int[] VIEWS = {WebViewMain, WebViewPreloader, WebViewError};
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();
    private ShadowWebView main = shadowOf(activity.getWebViewMain());
    private WebAppInterface bridge = (WebAppInterface) main.getJavascriptInterface("WebAppInterface");
    private WebViewClient client = main.getWebViewClient();

    /**
     * For each view, the view must be shown exactly when it is the given id, so only one of the
     * three is visible.
     */
    private void assertShown(int id) {
        for (int each : VIEWS) {
            assertEquals(each == id, activity.findViewById(each).isShown());
        }
    }

    @Test
    public void launchShowsPreloaderAndLoadsPages() {
        assertShown(WebViewPreloader);
        // Expected start URLs, in the same order as VIEWS.
        String[] pages = {"http://localhost:8080/", "file:///android_asset/pages/preloader.html", "file:///android_asset/pages/error.html"};
        for (int i = 0; i < 3; i++) {
            WebView view = activity.findViewById(VIEWS[i]);
            assertEquals(pages[i], shadowOf(view).getLastLoadedUrl());
            // Every view needs JavaScript on, a user agent that starts with the app prefix, and
            // the bridge registered.
            assertTrue(view.getSettings().getJavaScriptEnabled() && view.getSettings().getUserAgentString().startsWith("WebApp/1.0 1 ")
                    && shadowOf(view).getJavascriptInterface("WebAppInterface") != null);
        }
    }

    @Test
    public void bridgeGivesAppValues() {
        // Joins three bridge values with spaces so that one assertion checks them all.
        assertEquals("Web App support@example.com Android", bridge.getAppName() + " " + bridge.getSupportEmail() + " " + bridge.getOS());
        // getDateTime returns Unix seconds as text; a delta of 1 allows for the clock ticking
        // between the two reads.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(bridge.getDateTime()), 1);
        // 36 is the length of a UUID in its string form.
        assertEquals(36, bridge.getDeviceToken().length());
    }

    @Test
    public void copyToClipboardPutsText() {
        bridge.copyToClipboard("some text");
        assertEquals("some text", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void backGoesBackInMainElseFinishes() {
        // With history available, back calls goBack once; without history, the activity finishes
        // instead.
        main.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, main.getGoBackInvocations());
        main.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreateRestoresMainWithItsClients() {
        // The pushed entry becomes the last loaded URL. After recreation, the new main view must
        // still show it and must still use a CustomWebViewClient.
        main.pushEntryToHistory("page2");
        ShadowWebView restored = shadowOf(controller.recreate().get().getWebViewMain());
        assertEquals("page2", restored.getLastLoadedUrl());
        assertTrue(restored.getWebViewClient() instanceof CustomWebViewClient);
    }

    @Test
    public void finishedPageShowsMain() {
        // With no error before it, a finished page replaces the preloader with the main view.
        client.onPageFinished(null, "");
        assertShown(WebViewMain);
    }

    @Test
    public void failedLoadShowsErrorPage() {
        // An error before the finish keeps loadFailed set, so the error view stays shown.
        client.onReceivedError(null, -2, "", "");
        client.onPageFinished(null, "");
        assertShown(WebViewError);
    }

    @Test
    public void retryReloadsMainAndShowsIt() {
        client.onReceivedError(null, -2, "", "");
        // This finish clears the flag, so after the bridge reloads the view, the next finish shows
        // the main view.
        client.onPageFinished(null, "");
        bridge.reloadWebViewMain();
        assertEquals(1, main.getReloadInvocations());
        client.onPageFinished(null, "");
        assertShown(WebViewMain);
    }

    @Test
    public void fileChooserResultReachesPage() {
        Uri[][] result = new Uri[1][];
        main.getWebChromeClient().onShowFileChooser(null, uris -> result[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The chooser intent carries Uri.EMPTY, so the test can check that the same object
            // comes back.
            public Intent createIntent() { return new Intent().setData(Uri.EMPTY); }
        });
        var started = shadowOf(activity).getNextStartedActivityForResult();
        // A result with another request code must be ignored and must leave the callback waiting
        // for the real result.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, started.intent);
        // assertSame proves the picked URI is passed through unchanged.
        assertSame(Uri.EMPTY, result[0][0]);
    }

    @Test
    public void downloadAsksForPermissionThenEnqueues() {
        String url = "http://localhost:8080/a.pdf";
        // Without permission, the first call must ask for it with request code 100 and enqueue
        // nothing.
        main.getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 1);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Once permission is granted, the same call enqueues a request that the shadow
        // DownloadManager records.
        main.getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 1);
        var request = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0));
        assertTrue(request.getDestination().getPath().endsWith("Download/a.pdf"));
        // The headers appear in the order the listener adds them: User-Agent first, then Cookie.
        assertEquals("[Pair{User-Agent agent}, Pair{Cookie }]", request.getRequestHeaders().toString());
        assertEquals("a.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFileViewsDownloadByType() {
        // The test expects openFile to build a view intent for the file in Downloads, with the
        // MIME type taken from its extension.
        bridge.openFile("a.pdf");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getData().getPath().endsWith("Download/a.pdf"));
        assertEquals(Intent.ACTION_VIEW + "application/pdf", intent.getAction() + intent.getType());
    }
}
