/*
 * Shows a WebView screen that loads a bundled asset page, a saved state or a configured URL, and
 * routes the links it meets. Special schemes (phone, SMS, mail, map, store, video and app links)
 * go to other apps through intents, while ordinary URLs load in place. PageClient keeps currentUrl
 * and pageLoading up to date, which drive the refresh menu item, and it swaps a failed main page
 * for about:blank with a retry dialog. ChromeClient answers quota and geolocation prompts; a
 * geolocation request that needs runtime permission waits in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it under request code 1. Lifecycle
 * methods pause and resume the WebView and cookie syncing and set the resumed flag that gates the
 * error dialogs.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website_1590562614_d488ad6cfc extends MivorioActivity {
    WebView webView;
    /**
     * Both location permissions are requested together, always under request code 1, which
     * onRequestPermissionsResult matches to find the parked geolocation callback.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static MivorioActivity.ParentChecker navHelper = new MivorioActivity.ParentChecker();
    /**
     * Stays -1 until onCreate fills it from ActivityHelper, so an id that is already set is kept.
     */
    int activityId = -1;
    /**
     * Last real page URL seen by onPageStarted (about:blank is skipped); the retry dialog and the
     * refresh item reload it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;
    private int requestCode = -1;
    /**
     * When true, routeUrl sends sms/smsto and non-WebView URIs through the alternate-intent branch
     * instead of the direct handlers.
     */
    private boolean useAlternateIntents = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Geolocation answer deferred while a runtime permission request or rationale dialog is
     * pending; cleared after onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    MenuItem refreshItem;

    /**
     * Answers WebView requests for more storage and for location access.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String origin, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimated size, so a database estimated at 5 MB gets a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Website_1590562614_d488ad6cfc.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1590562614_d488ad6cfc.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Website_1590562614_d488ad6cfc.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Stored before any dialog or permission request so that the later handlers
                    // can answer this origin.
                    Website_1590562614_d488ad6cfc.this.pendingGeoCallback = callback;
                    Website_1590562614_d488ad6cfc.this.pendingGeoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1590562614_d488ad6cfc.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Website_1590562614_d488ad6cfc.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String message = Website_1590562614_d488ad6cfc.this.getString(com.mivorio.dev711371.app839063.R.string.location_permission_request);
                        DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel refuses location for the parked origin without
                                        // asking the system for the permission.
                                        Website_1590562614_d488ad6cfc.this.pendingGeoCallback.invoke(Website_1590562614_d488ad6cfc.this.pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website_1590562614_d488ad6cfc.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelDlgListener = new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog by back or outside touch counts as a
                                // refusal, so the page is not left waiting for an answer.
                                Website_1590562614_d488ad6cfc.this.pendingGeoCallback.invoke(Website_1590562614_d488ad6cfc.this.pendingGeoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website_1590562614_d488ad6cfc.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, dlgListener).setNegativeButton(android.R.string.cancel, dlgListener).setOnCancelListener(cancelDlgListener);
                        builder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website_1590562614_d488ad6cfc.this, locationPermissions, 1);
                    }
                } else {
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page loading for the menu indicator, sends links to routeUrl and handles load errors
     * and renderer loss.
     */
    final class PageClient extends WebViewClient {
        /**
         * Last URL that routeUrl handled or let load; an about:blank navigation replays it.
         */
        String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is the placeholder handleLoadError loads, so it must not overwrite
            // currentUrl or retry would reload the blank page.
            if (url.equals("about:blank") == false) {
                Website_1590562614_d488ad6cfc.this.currentUrl = url;
            }
            Website_1590562614_d488ad6cfc.this.pageLoading = true;
            Website_1590562614_d488ad6cfc.this.showLoadingIndicator();
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return routeUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed (returns true) so the WebView loads nothing.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return routeUrl(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();

            String url = request.getUrl().toString();
            handleLoadError(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String url) {
            handleLoadError(view, url);
        }

        /**
         * Acts only when the failing URL is the page in currentUrl, so a failed image or script on
         * that page leaves it alone. The page is replaced with about:blank, and the dialog appears
         * only while the activity is resumed and not finishing, so nothing is shown from the
         * background or during teardown.
         */
        private void handleLoadError(final WebView view, String url) {
            if (Website_1590562614_d488ad6cfc.this.currentUrl != null && Website_1590562614_d488ad6cfc.this.currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (Website_1590562614_d488ad6cfc.this.resumed) {
                    if (Website_1590562614_d488ad6cfc.this.isFinishing()) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Website_1590562614_d488ad6cfc.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website_1590562614_d488ad6cfc.this.currentUrl != null) {
                                // Retry reloads currentUrl, which still holds the failed page
                                // because onPageStarted skips about:blank.
                                view.loadUrl(Website_1590562614_d488ad6cfc.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the URL was handled here (sent to another app or refused) and the
         * WebView must not load it, and false to let the WebView load it. Checks run in a fixed
         * order: app links, tel, sms/smsto, mailto, geo, market, vnd.youtube, the alternate-intent
         * branch, the bundled webkit asset, about:blank replay, then plain loading. For example,
         * "tel:555" opens the dialer and returns true, while an https link with
         * useAlternateIntents false is recorded in lastUrl and returns false.
         */
        private boolean routeUrl(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                // App links are consumed even when no app opens them; the user then sees a toast
                // naming the link.
                if (!IntentUtils.openAppLink(Website_1590562614_d488ad6cfc.this, uri)) {
                    Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), Website_1590562614_d488ad6cfc.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With alternate intents on, sms links skip this handler and are handled in the
            // alternate-intent branch below.
            if (!Website_1590562614_d488ad6cfc.this.useAlternateIntents) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (Website_1590562614_d488ad6cfc.this.useAlternateIntents) {
                String relativeUrl = null;
                Uri alternateUri = null;
                try {
                    // URIs the WebView can show load in place; any other URI is converted and
                    // handed to the browser.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    alternateUri = IntentFactory.toExternalUri(uri);
                    relativeUrl = alternateUri.toString();

                    try {
                        IntentUtils.openInBrowser(view.getContext(), relativeUrl);
                    } catch (ActivityNotFoundException ignore) {
                        Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = relativeUrl;
                    return true;
                } catch (Exception ignore) {
                }

                // Picks the toast text: the original URI if it was WebView-loadable, the converted
                // URI if conversion had succeeded, otherwise the original URI. Only the converted
                // case records the converted URL in lastUrl.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), Website_1590562614_d488ad6cfc.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (alternateUri != null) {
                    Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), Website_1590562614_d488ad6cfc.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(alternateUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = relativeUrl;
                    return true;
                } else {
                    Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), Website_1590562614_d488ad6cfc.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url;
                return true;
            }

            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // about:blank here replays lastUrl: a URL in one of the listed schemes goes back
            // through routeUrl, so its app is started again, and any other URL is loaded in the
            // WebView. The blank navigation itself is always cancelled.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean supported = false;
                if (lastUri != null) {
                    scheme = lastUri.getScheme();
                    supported = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                }
                if (supported) {
                    routeUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            lastUrl = url;
            return false;
        }

        /**
         * Records the URI in lastUrl before trying, so an about:blank replay targets it even if no
         * app accepted it; a failed start shows a generic toast and returns false.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Website_1590562614_d488ad6cfc.this.startActivity(intent);
                return true;
            } catch (Exception ignore) {
                Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern for a plain action plus URI; a zero errorResId suppresses the failure
         * toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorResId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                Website_1590562614_d488ad6cfc.this.startActivity(intent);
                return true;
            } catch (Exception ignore) {
                if (errorResId != 0) Toast.makeText(Website_1590562614_d488ad6cfc.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state and collapses the refresh item's action view that
            // showLoadingIndicator expanded, then pushes cookies to storage.
            Website_1590562614_d488ad6cfc.this.pageLoading = false;
            if (Website_1590562614_d488ad6cfc.this.refreshItem != null) {
                Website_1590562614_d488ad6cfc.this.refreshItem.collapseActionView();
            }
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clearing history at the blank placeholder leaves canGoBack false, so the back
                // key in onKeyDown leaves the screen instead of stepping back into the failed
                // page.
                view.clearHistory();
            }
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if(Website_1590562614_d488ad6cfc.this.webView != null) {
                Website_1590562614_d488ad6cfc.this.webView.destroy();
                Website_1590562614_d488ad6cfc.this.webView = null;
            }
            return true;
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failed call is silently ignored, and nothing happens when webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ise) {
            } catch (IllegalAccessException ise) {
            } catch (InvocationTargetException ite) {}
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has set refreshItem; that method calls this again if
     * a page is already loading.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            refreshItem.expandActionView();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1590562614_d488ad6cfc_activity_title);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared navHelper whether the parent is reachable, passing "material".
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }
        setToolbarTitle(R.string.Website_1590562614_d488ad6cfc_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        // The WebView geolocation setting is turned on only when geolocationEnabled is true;
        // ChromeClient checks the same flag.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content and third-party cookies are only set on API 21 and later, where these
        // settings exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All four zoom-related settings follow zoomEnabled, while the on-screen zoom buttons stay
        // hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            // Downloads are offered to any app that views the URL with its MIME type; if none is
            // found, the URL goes to the browser instead.
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be missing, leaving navPage null; the next check treats null and ""
            // alike.
            navPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }
        if (navPage != null && !navPage.equals("")) {
            String url = "file:///android_asset/Website_1590562614_d488ad6cfc" + navPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website_1590562614_d488ad6cfc_webview_content));
        }
        LinearLayout adView = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView, AdConfig.AdPlacementType.BOTTOM, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // refreshItem exists only after the menu is built, so a page that began loading earlier
        // gets its indicator shown here.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adView = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView, AdConfig.AdPlacementType.BOTTOM, false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; only when there is none, or webView is gone,
        // does the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh loads currentUrl instead of calling reload, because after an error the WebView
        // shows about:blank and reload would only reload the placeholder. reload is the fallback
        // before any page has started.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView through invokeWebViewMethod and stops cookie syncing; clearing
        // resumed keeps error dialogs from opening while the screen is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
        // Grants location only when the result array is non-empty and every entry is granted:
        // [GRANTED, DENIED] gives false, and an empty array, as from an interrupted request, also
        // gives false. The parked callback is answered once and then cleared; other request codes,
        // or results with nothing parked, go to the superclass.
        if (_requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = true;
            if (_grantResults.length > 0) {
                for (int result : _grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
        }
    }

    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing and allows error dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's state, which onCreate restores when no navigation page is passed
        // in.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout from which onCreate and onDelayedAdLoad look up webView1 and
     * contentAdLayout.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
}
