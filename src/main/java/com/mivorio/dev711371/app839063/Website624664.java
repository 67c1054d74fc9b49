/*
 * Shows one WebView screen that starts on a bundled asset page named in the launching intent, on
 * saved WebView state, or on a URL from resources, and sends every navigation through
 * PageViewClient. PageViewClient decides per link whether the WebView loads it or an outside app
 * gets an intent, and it keeps the last handled link in lastUrl so that a later about:blank
 * request can be sent back to it. ChromeClient answers database quota and geolocation prompts; a
 * pending geolocation callback and its origin wait in fields until onRequestPermissionsResult
 * answers request code 1. Lifecycle methods pause and resume the WebView and cookie syncing, and
 * the resumed flag decides whether the connection error dialog may appear.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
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

/**
 * Activity whose state is shared by the two inner clients: they read and write currentUrl,
 * pageLoading and the geolocation fields, and they use webView and refreshItem.
 */
public class Website624664 extends MivorioActivity {
    /**
     * Assigned in onCreate; onRenderProcessGone can destroy it and set it to null, which is why
     * onKeyDown, onOptionsItemSelected, onSaveInstanceState and invokeWebViewMethod check for null
     * first.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so showLoadingIndicator and onPageFinished skip
     * it while the menu does not exist.
     */
    MenuItem refreshItem;
    /**
     * -1 means not yet assigned; onCreate asks ActivityHelper.getId only while the value is still
     * -1.
     */
    int activityId = -1;
    /**
     * True between onResume and onPause; showConnectionError shows its dialog only while this is
     * true.
     */
    private boolean resumed;
    /**
     * URL of the last page started other than about:blank. showConnectionError uses it to spot
     * main page errors, and refresh and Retry reload it.
     */
    private String currentUrl;
    /**
     * When true, handleUrlLoading skips its sms branch and sends every URL that
     * UriUtils.shouldLoadInWebView rejects to the browser.
     */
    private boolean openExternally = false;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to show the
     * indicator for a load that began before the menu existed.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and ChromeClient's prompt
     * handling; while it is false, every location prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult grants access only if every entry is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds the WebView's pending location answer from the prompt until onRequestPermissionsResult
     * invokes it and clears it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Passed to the WebView in onCreate; handles quota growth and location prompts for pages.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size and ignores the current quota; for example, an
            // estimate of 5 MB yields a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        /**
         * The third argument of every invoke here is false, so the answer is not remembered for
         * the origin and the WebView will ask again on a later request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // if geolocation is enabled, attempt to get permissions to use it.
            if (geolocationEnabled) {
                // Fine and coarse must both be granted; if only one is held, the code takes the
                // request path.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website624664.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website624664.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // user has already granted permissions, so allow the system to access their location.
                    callback.invoke(origin, true, false);
                } else {
                    // store the location callback to use later
                    geoCallback = callback;
                    geoOrigin = origin;
                    // determine whether we can show a dialog explaining why the permission is needed
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website624664.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Website624664.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // no rationale needed, so request the permissions directly.
                        ActivityCompat.requestPermissions(Website624664.this, locationPermissions, 1);
                    } else {
                        // the user has previously declined location permissions,
                        // so show a dialog explaining why we want them.
                        String message = getString(R.string.location_permission_request);

                        // One listener serves both buttons and tells them apart by the button
                        // constant passed in i.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // user has agreed to the prompt, let's request the permissions.
                                        ActivityCompat.requestPermissions(Website624664.this, locationPermissions, 1);
                                        break;
                                    // There is no break here, but the default case only breaks, so
                                    // control leaves the switch either way.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // user has declined the request, so deny the permission.
                                        geoCallback.invoke(geoOrigin, false, false);
                                    default:
                                        break;
                                }
                            }
                        };

                        // if the user clicks somewhere other than the dialog, or presses back,
                        //  close the dialog and return the result as declined.
                        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        // The dialog only collects consent; the system permission request, and so
                        // the callback, runs only after OK is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website624664.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, dialogClickListener);
                        builder.setNegativeButton(android.R.string.cancel, dialogClickListener);
                        builder.setOnCancelListener(onCancel);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            } else {
                // geolocation is disabled, so deny this request.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides how each navigation is handled, records the latest handled link in lastUrl, and
     * reacts to page start, page finish and load errors.
     */
    final class PageViewClient extends WebViewClient {

        /**
         * Starts empty; only the about:blank branch of handleUrlLoading reads it, to go back to
         * the last link.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // clean up the webview after a crash, or it will continue crashing the app
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning true reports the crash as handled, so the system does not end the app
            // process; the destroyed view must not be used again, which is why webView is set to
            // null.
            return true;
        }

        /**
         * Newer overload; it only passes the request's Uri to the shared handler.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked before parsing, and lastUrl takes that same value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                // returning true will not load the URL.
                return true;
            }
            return handleUrlLoading(view, Uri.parse(url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Keeps the base behaviour, which returns null so the WebView fetches the resource
            // itself.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true when the url was handled here (sent out or dropped) and false when the
         * WebView should load it. The order of checks matters: app links go first, and tel,
         * mailto, geo, market and youtube are always sent out, even when openExternally is set.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are checked before any scheme and even when openExternally is set; if
            // opening fails, a toast appears but the link still counts as handled.
            boolean isAppLink = UriUtils.isAppLink(uri);
            if (isAppLink) {
                if (!IntentUtils.openAppLink(Website624664.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // launch dialer with the phone number
                Uri tel = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                // startIntentSafely records lastUrl and shows the toast if no dialer exists; its
                // result is ignored, so the WebView never loads a tel link.
                startIntentSafely(Intent.ACTION_DIAL, tel, R.string.dialer_not_available);
                return true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // launch email intent
                Uri mail = IntentFactory.prepareUri(uri, 5418);
                startIntentSafely(Intent.ACTION_VIEW, mail, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                startIntentSafely(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                startIntentSafely(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
                startIntentSafely(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternally) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    // urls the webview can load stay in the app, others are opened outside
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // A failure here leaves externalUri null, so the catch shows the original uri in
                    // its message instead of the converted one.
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    // This inner catch handles only ActivityNotFoundException; any other exception
                    // from openInBrowser reaches the outer catch with externalUri already set.
                    try {
                        IntentUtils.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (externalUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = externalUrl;
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after the first and third failure toasts; the original URL is recorded
                // and the load is still blocked.
                lastUrl = url;
                return true;
            } else {
                // default value is to allow the webview to handle the url
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // restore the last navigated url if the site requests to load blank.
                    // store a copy of lastUrl so if we overwrite it, it's not lost.
                    String lastNavigated = lastUrl;
                    // Example: if the last link was a tel link, its scheme matches and the dialer
                    // is launched again; if it was an ordinary web page, the WebView loads that
                    // page in place of the blank one.
                    Uri lastNavigatedUri = Uri.parse(lastNavigated);
                    boolean hyperlinkNavigated = false;
                    if (lastNavigatedUri != null) {
                        String lastScheme = lastNavigatedUri.getScheme();
                        // These schemes are handed to other apps, so reloading them in the WebView
                        // is avoided.
                        hyperlinkNavigated = "mivorio".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme);
                    }
                    if (hyperlinkNavigated) {
                        // hand the last link to its app again
                        handleUrlLoading(view, lastNavigatedUri);
                    } else {
                        view.loadUrl(lastNavigated);
                    }
                    // returning true will not load the content of the page at that Uri, which is what we want.
                    return true;
                }
                // Ordinary page: record it so a later about:blank request can return to it, and
                // let the WebView load it.
                lastUrl = url;
                return false;
            }
        }

        /**
         * Records lastUrl before trying, so a failed launch still counts as the last link. Any
         * exception becomes a toast and a false result, which callers ignore.
         */
        private boolean openExternalUri(Uri uri, String schemeName) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, schemeName);
                Website624664.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same pattern as openExternalUri with a plain action intent; a toastMessageId of 0 shows
         * no toast on failure.
         */
        private boolean startIntentSafely(String action, Uri uri, int toastMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Website624664.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (toastMessageId != 0)
                    Toast.makeText(getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // don't override the last app url with the resource URL
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the flag and collapsing the refresh action view end the loading indicator
            // that onPageStarted turned on.
            pageLoading = false;
            if (refreshItem != null)
                refreshItem.collapseActionView();

            // Writes the cookie store to persistent storage now instead of waiting for the
            // periodic sync started in onResume.
            CookieSyncManager.getInstance().sync();

            // drop the blank page shown after a load error from the history
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // don't capture the about:blank pages from onPageStarted
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // Loading state and indicator are set for every page, about:blank included.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback path; like the newer overload below, it passes only the failing URL
            // on.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The newer callback also fires for subresources, which is why showConnectionError
            // compares the failing URL with currentUrl.
            showConnectionError(view, request.getUrl().toString());
        }

        /**
         * Worked case: page A fails, about:blank loads, and onPageStarted does not record the
         * blank page, so currentUrl still holds A. Retry reloads A, and onPageFinished for the
         * blank page clears history so Back does not land on it.
         */
        private void showConnectionError(final WebView view, String failingUrl) {
            // only react to errors of the main page, not of other requests such as ads.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // load blank so that we don't replace the current content
                view.loadUrl("about:blank");
                // check that the activity is in a state to show dialogs, so we don't show them while the app is closing.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website624664.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl is read when Retry is pressed, so a page that started
                                // between the error and the click is the one reloaded.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns a string array resource to the base class unchanged.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private void invokeWebViewMethod(String methodName) {
        // calls the named no-argument WebView method through reflection, ignoring failures.
        if (webView != null) {
            try {
                // Used by onPause and onResume to forward those lifecycle calls to the WebView; a
                // missing method or a failed call is silently ignored.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website624664_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only delegates; stepping back through WebView history happens earlier, in onKeyDown.
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The clients are attached before the first loadUrl below, so the very first navigation
        // already goes through PageViewClient and ChromeClient.
        super.onCreate(savedInstanceState);

        if (activityId == -1)
            activityId = ActivityHelper.getId(this);

        // sets the toolbar title
        setToolbarTitle(R.string.Website624664_activity_title);

        // Must run before any CookieSyncManager.getInstance call in onResume, onPause and
        // onPageFinished; getInstance fails if no instance was created.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        // The WebView setting is only turned on when the flag is set; ChromeClient still answers
        // prompts either way.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new PageViewClient());

        // read settings and configure
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On Lollipop and later, pages may mix secure and insecure content in compatibility mode,
        // and this WebView accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Offers the download to an app that views its URL and MIME type; if none exists,
                // the URL opens in the browser.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app handles the type, so open the url instead
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // The start page is chosen in this order: an asset named by the intent extra, then saved
        // WebView state, then the configured URL.
        String navigatedPage = "";
        // get the navigation instructions from the intent extras
        final Intent intent = getIntent();
        if (intent != null) {
            navigatedPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }
        if (navigatedPage != null && !navigatedPage.equals("")) {
            String filename = "Website624664";
            filename += navigatedPage;
            // load the page from assets
            String url = "file:///android_asset/" + filename;
            webView.loadUrl(url);
        } else {
            if (savedInstanceState != null) {
                // restores from a bundle since the activity was destroyed, or an orientation change
                webView.restoreState(savedInstanceState);
            } else {
                // load the page from the url
                webView.loadUrl(getString(R.string.Website624664_webview_content));
            }
        }

        // Loads a content ad into the layout's ad container once the page setup is done.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has started, so the indicator is turned on here if
        // pageLoading is still true.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same container when the base class signals a delayed
        // load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; onRenderProcessGone can leave webView null, and
        // then Back leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    // currentUrl is loaded instead of calling reload, because after an error the
                    // WebView shows about:blank and reload would only reload that blank page.
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops periodic cookie syncing and clears resumed so no error dialog
        // opens while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches both requestPermissions calls in ChromeClient; other codes, or no pending
        // callback, go to the base class.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // determine if all of the location permissions have been granted
            boolean allow = false;
            // An empty result array, which happens when the request is interrupted, counts as
            // denied; for example, granted plus denied also gives false.
            if (grantResults.length > 0) {
                allow = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            // invoke the callback and handle the callback being removed
            geoCallback.invoke(geoOrigin, allow, false);
            // Clearing both fields means the answered callback cannot be invoked a second time.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes, cookie syncing restarts and error dialogs are
        // allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without webView there is no WebView state to save.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            // An expanded refresh action view acts as the loading indicator; onPageFinished
            // collapses it.
            refreshItem.expandActionView();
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

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }
}
