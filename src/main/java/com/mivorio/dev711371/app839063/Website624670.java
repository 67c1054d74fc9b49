/*
 * Shows one WebView screen that loads a bundled asset page named by an intent extra, a saved
 * WebView state, or a default URL from resources, in that order of preference. PageClient tracks
 * page loads to drive the refresh menu item's action view. It records the current and last URLs,
 * sends non-web schemes to outside activities, and offers a retry dialog when the current page
 * fails. ChromeClient grants database quota and handles geolocation prompts, holding the WebView
 * callback in geoCallback and geoOrigin until onRequestPermissionsResult answers request code 1.
 * The lifecycle methods pause and resume the WebView and cookie syncing, and resumed decides
 * whether the error dialog may appear.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website624670 extends com.mivorio.dev711371.app839063.MivorioActivity {

    /**
     * Null until onCreateOptionsMenu runs, and page events can arrive before that, so every use
     * checks for null. pageLoading lets the menu show the loading state once it exists.
     */
    MenuItem refreshItem;

    /**
     * Both are requested together under request code 1. onRequestPermissionsResult allows location
     * only when every returned result is granted.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static com.mivorio.dev711371.app839063.MivorioActivity.ParentChecker parentChecker = new com.mivorio.dev711371.app839063.MivorioActivity.ParentChecker();

    WebView webView;
    int activityId = -1;
    private int requestCode = -1;
    /**
     * When true, handleUrlScheme opens non-web URLs through a converted intent URI. When false,
     * sms and smsto are launched directly and about:blank is treated as a replay of lastUrl.
     */
    private boolean customIntentsEnabled = false;
    /**
     * Set true in onPageStarted and false in onPageFinished.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the prompt handling in
     * ChromeClient. When false, every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * True between onResume and onPause. showLoadErrorDialog builds a dialog only while this is
     * true.
     */
    private boolean resumed;
    /**
     * Holds a pending geolocation prompt while the permission request or rationale dialog is open.
     * It is answered and cleared in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method or a failing call is swallowed, so the call quietly does nothing. A null
     * webView, as after renderer loss, is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if(webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * The expanded action view serves as the loading indicator, and onPageFinished collapses it.
     */
    protected final void startRefreshAnimation() {
        if(refreshItem != null)
            refreshItem.expandActionView();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev711371.app839063.R.string.Website624670_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev711371.app839063.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }




    /**
     * The last URL whose load started, not counting about:blank. The refresh item reloads it, and
     * showLoadErrorDialog compares failing URLs against it.
     */
    private String currentUrl;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no index has been looked up yet, so an index that is already set is kept
        // across repeated creation calls.
        if(activityId == -1) {
            activityId = com.mivorio.dev711371.app839063.ActivityHelper.getId(this);
        }
        setToolbarTitle(com.mivorio.dev711371.app839063.R.string.Website624670_activity_title);

        // getInstance is later called in onResume, onPause and onPageFinished, so the instance
        // must be created here first.
        CookieSyncManager.createInstance(this);
        webView = findViewById(com.mivorio.dev711371.app839063.R.id.webView1);
        // Both clients are set before any loadUrl below, so the first navigation already passes
        // through PageClient.
        webView.setWebChromeClient(new ChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies are set only on Lollipop or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Built-in zoom is on when zoomEnabled is true, but the on-screen zoom buttons are hidden,
        // so only pinch zoom is offered.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are handed to any activity that views the URL with the given MIME type. If
        // none exists, the URL is opened in a browser with the WebView's context.
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch(ActivityNotFoundException ex) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });
        String navigationPage = "";
        Intent intent = getIntent();
        if(intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }
        // A missing extra, which is null, and an empty one both fall through to the next source.
        if(navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Website624670" + navigationPage;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(com.mivorio.dev711371.app839063.R.string.Website624670_webview_content));
        }

        // onDelayedAdLoad repeats this same call into the content layout.
        AdLoader.loadAd(this, findViewById(com.mivorio.dev711371.app839063.R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev711371.app839063.R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(com.mivorio.dev711371.app839063.R.id.refresh);
        // A page may have started loading before the menu existed, so the indicator is started
        // here to catch up.
        if(pageLoading)
            startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(com.mivorio.dev711371.app839063.R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first. Only when there is no history, or the WebView
        // is gone, does the key reach the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case com.mivorio.dev711371.app839063.R.id.refresh:
                if(webView != null) {
                    // If we know the current URL, let's load the URL...
                    if(currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        // Used when no page other than about:blank has started yet, so currentUrl
                        // is still null.
                        webView.reload();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Pairs with startSync in onResume, so cookies sync only while the activity is in the
        // foreground.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the request code used by ChromeClient. Other codes, or a result with no
        // pending prompt, go to the base class.
        if(requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean allow = false;
            // An empty result array counts as a denial. For example, {GRANTED, DENIED} also gives
            // false, because the loop stops at the first result that is not granted.
            if(grantResults.length > 0) {
                allow = true;
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, allow, false);
            // Cleared so a later result cannot answer the same prompt twice.
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * Saves the WebView state beside the base class's, which onCreate restores when there is no
     * navigation extra.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    final class PageClient extends WebViewClient {

        /**
         * The URL most recently handed out or let through. When a later about:blank request
         * arrives, handleUrlScheme replays this URL.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag, stops the indicator and flushes cookies. History is cleared
            // on about:blank so Back does not land on the blank page that showLoadErrorDialog
            // loads.
            pageLoading = false;
            if(refreshItem != null) {
                refreshItem.collapseActionView();
            }
            CookieSyncManager.getInstance().sync();
            if(url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps the failed page for Retry and for
            // refresh.
            if(!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The string-based error callback. The request-based overload below reports through
            // the same dialog path.
            showLoadErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This overload can also fire for failing subresources. showLoadErrorDialog ignores
            // any URL other than currentUrl, so a broken image raises no dialog.
            showLoadErrorDialog(view, request.getUrl().toString());
        }

        /**
         * Returning true tells the system the app has dealt with the dead renderer, so the app
         * process is not killed. After this, webView is null, and code that uses it, such as
         * onKeyDown, checks it for null first.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overrides funnel into handleUrlScheme, so routing is the same on every platform
            // level.
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: it is recorded in lastUrl and never loaded.
            if(url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrlScheme(view, uri);
        }

        /**
         * Builds the intent through IntentUtils.createIntent and starts it. Any exception shows a
         * toast and returns false. The sms caller still returns true, so the WebView never loads
         * the URL.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), com.mivorio.dev711371.app839063.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Routes a navigation request by scheme. Returning true means the app has handled the URL
         * and the WebView must not load it; false lets the WebView load it. Mivorio URIs and the
         * tel, mailto, geo, market and vnd.youtube schemes are always taken, whatever
         * customIntentsEnabled says.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are opened inside the app. A failure only shows a toast, and the URL is
            // still reported as handled.
            if(UriUtils.isAppLink(uri)) {
                if(!IntentUtils.openAppLink(Website624670.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev711371.app839063.R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if("tel".equals(scheme)) {
                launchIntentWithAction(
                    Intent.ACTION_DIAL,
                    IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                    com.mivorio.dev711371.app839063.R.string.dialer_not_available);
                return true;
            }
            else if(!customIntentsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(
                    IntentFactory.prepareUri(uri, 5432),
                    scheme);
                return true;
            }
            else if("mailto".equals(scheme)) {
                launchIntentWithAction(
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5418),
                    com.mivorio.dev711371.app839063.R.string.no_email_clients_configured);
                return true;
            }
            else if("geo".equals(scheme)) {
                launchIntentWithAction(
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5418),
                    com.mivorio.dev711371.app839063.R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if("market".equals(scheme)) {
                launchIntentWithAction(
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5432),
                    com.mivorio.dev711371.app839063.R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if("vnd.youtube".equals(scheme)) {
                launchIntentWithAction(
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5383),
                    com.mivorio.dev711371.app839063.R.string.no_app_found_to_open_url);
                return true;
            }

            if(customIntentsEnabled) {
                // Web URLs are left to the WebView; anything else is converted into an
                // intent URI and opened outside. On failure a toast is shown.
                Uri intentUri = null;
                try {
                    // Web URLs return false before any conversion, so the WebView loads them
                    // itself.
                    if(UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // Convert the URL into an intent URI...
                    intentUri = IntentFactory.toExternalUri(uri);
                    // A null conversion falls through to the failure toasts below.
                    if(intentUri != null) {
                        url = intentUri.toString();
                        try {
                            try {
                                // ActivityNotFoundException shows a toast but still counts as
                                // handled. Any other exception from this block is swallowed and
                                // leads to the failure report.
                                IntentUtils.openInBrowser(view.getContext(), url);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getApplicationContext(), com.mivorio.dev711371.app839063.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            lastUrl = url;
                            return true;
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
                // The URL could not be opened, report the failure
                if(UriUtils.shouldLoadInWebView(uri)) {
                    // The toast text depends on the URI. A web-style URI gets its formatted
                    // display string. Otherwise the converted intent URI is shown when one was
                    // produced, and the original URI when not. Every path through this block
                    // returns true.
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev711371.app839063.R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                }
                else {
                    if(intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(com.mivorio.dev711371.app839063.R.string.failed_to_open_url, UriUtils.getDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(com.mivorio.dev711371.app839063.R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = url;
                return true;
            }
            else {
                // This asset URL is always left to the WebView.
                if("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                else if("about:blank".equalsIgnoreCase(url)) {
                    // With custom intents off, about:blank is treated as a replay of lastUrl. If
                    // lastUrl has one of the listed schemes, it is routed through handleUrlScheme
                    // again. For example, "geo:0,0" relaunches the map intent. Any other lastUrl
                    // is loaded into the WebView.
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean isRegisteredScheme = false;
                    if(lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        isRegisteredScheme = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                    }
                    if(isRegisteredScheme) {
                        handleUrlScheme(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                // Any other URL is recorded and left to the WebView to load.
                lastUrl = url;
            }
            return false;
        }

        private boolean launchIntentWithAction(String action, Uri intentUri, int errorMessageResID) {
            // lastUrl is set to the prepared URI before launching, so a later about:blank replay
            // reuses that form. Any exception is caught, and a resource id of 0 suppresses the
            // toast.
            lastUrl = intentUri.toString();
            try {
                Intent intent = new Intent(action, intentUri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if(errorMessageResID != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResID, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private void showLoadErrorDialog(final WebView view, String url) {
            // Only a failure of the page in currentUrl is reported, so subresource errors are
            // ignored.
            if(currentUrl != null && currentUrl.equals(url)) {
                // Stop trying load the page, this will also prevent us to show the error page.
                view.loadUrl("about:blank");
                // No dialog is built over a paused or finishing activity. In that case the page is
                // still replaced by about:blank.
                if(resumed && !isFinishing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Website624670.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // currentUrl still holds the failed page, because onPageStarted
                                // does not record about:blank.
                                if(currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
                            }
                        });
                    alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });
                    alertDialogBuilder.create().show();
                }
            }
        }

    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota request is granted at twice the estimated size. For example, an estimate
            // of 5 MB is granted 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if(geolocationEnabled) {
                // Both fine and coarse location must already be granted to answer the prompt at
                // once. Otherwise the prompt waits for a permission request.
                boolean needsPermission =
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website624670.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website624670.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                if(!needsPermission) {
                    // retain is false, so the WebView asks again the next time this origin
                    // requests location.
                    callback.invoke(origin, true, false);
                }
                else {
                    // Stored so that onRequestPermissionsResult or the dialog listeners can answer
                    // the prompt later.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When the system asks for a rationale, a dialog explains the request first.
                    // OK requests the permissions with code 1, and Cancel or dismissing the dialog
                    // denies the origin.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Website624670.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Website624670.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String requestText = getString(com.mivorio.dev711371.app839063.R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website624670.this, locationPermissions, 1);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website624670.this);
                        builder.setMessage(requestText)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    }
                    else {
                        // No rationale is needed, so the permissions are requested directly, and
                        // the result arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Website624670.this, locationPermissions, 1);
                    }
                }
            }
            else {
                // With geolocation disabled, every origin is denied and the answer is not
                // remembered.
                callback.invoke(origin, false, false);
            }
        }
    }
}
