/*
 * Hosts an embedded WebView screen that loads a bundled asset page, a saved view state or a
 * configured start URL, and routes each link either into the view or out to another app. The
 * activity sets up the view in onCreate, forwards pause and resume to it through reflection, and
 * saves its state so a recreated activity can restore it. PageWebViewClient keeps currentUrl and
 * lastUrl up to date across page callbacks, replaces a failed page with about:blank and offers a
 * retry dialog, and picks a handler by URI scheme in handleUrlOverride. ChromeWebViewClient
 * answers geolocation prompts, parking the callback and origin in pendingCallback and
 * pendingOrigin until onRequestPermissionsResult answers them under request code 1.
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
import android.view.MenuInflater;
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

public class Website624666 extends MivorioActivity {
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable
     * delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Both location permissions are requested together, and both the prompt check and the result
     * check require every one of them to be granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    WebView webView;
    /**
     * -1 marks the id as not fetched yet.
     */
    int activityId = -1;
    /**
     * Null until onCreateOptionsMenu runs, which is why every page callback checks it before
     * touching the loading indicator.
     */
    MenuItem refreshItem;
    private int requestCode = -1;
    /**
     * The last URL whose load started, except about:blank; refresh, the retry button and the error
     * filter all read it.
     */
    private String currentUrl;
    /**
     * When true, sms and smsto links skip their own branch, and web links may be sent to a browser
     * instead of loading in the view.
     */
    private boolean openExternally = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
     * still show the loading state.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; the error dialog is shown only while it is set.
     */
    private boolean resumed;
    /**
     * Holds a geolocation request across the asynchronous permission flow; it is paired with
     * pendingOrigin.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup and invocation
     * failures are swallowed, so the call does nothing when the view is gone or the method is
     * absent.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                final java.lang.reflect.Method method =
                        WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; onPageFinished
     * collapses it again.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            refreshItem.expandActionView();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website624666_activity_title);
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
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityId is fetched only once per instance, while it still holds the -1 "unset" value.
        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }
        setToolbarTitle(R.string.Website624666_activity_title);
        // The sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebViewClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the package's own data directory, built from getPackageName().
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure content. Third-party cookies
            // are accepted only on API 21 and above, where this setting exists.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives zoom support, overview mode and the wide viewport together, while the
        // on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public final void onDownloadStart(String url, String userAgent,
                                              String contentDisposition, String mimetype,
                                              long contentLength) {
                // A download is handed to any app that can view the URL with its MIME type. If
                // none is found, the URL goes to a browser instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    IntentUtils.openInBrowser(Website624666.this.webView.getContext(), url);
                }
            }
        });
        // load page from navigationPage intent extra if set, otherwise load from savedInstanceState bundle
        // on first load, savedInstanceState will probably be null but it will be set for e.g. screen rotation
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String pageUrl = "file:///android_asset/" + "Website624666" + navigationPage;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            // Restores the history and page saved by onSaveInstanceState, for example after a
            // screen rotation.
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Website624666_webview_content);
            webView.loadUrl(url);
        }
        // onDelayedAdLoad repeats this same call when the base class asks for a later load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page began loading before the menu existed, onPageStarted found no item to update,
        // so the indicator is applied here instead.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back walks the WebView history first. Only when there is no earlier page does
                // the key reach the base class and leave the screen.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        // currentUrl never holds about:blank. After a failed load has been
                        // replaced by the blank page, refresh therefore retries the real page
                        // rather than reloading the blank one.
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
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked geolocation request is handled here; any other result
        // goes to the base class.
        if (requestCode != 1 || pendingCallback == null || pendingOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean permissionGranted = false;
        // Access counts as granted only if there is at least one result and every result is
        // granted. An empty array, as for an interrupted request, counts as a denial.
        if (grantResults.length > 0) {
            permissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }
        // The last argument false means the WebView does not retain the decision for this origin.
        pendingCallback.invoke(pendingOrigin, permissionGranted, false);
        // Clearing both fields makes later unrelated results fall through to the base class.
        pendingCallback = null;
        pendingOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Set last, after the view and cookie sync are running again, so load errors can show
        // dialogs from this point on.
        resumed = true;
    }

    /**
     * The WebView state is saved beside the base class's state. It is what onCreate restores
     * when no navigation page is given.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saved beside the base class state, into the same bundle that onCreate later hands to
            // restoreState.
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    final class ChromeWebViewClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimate: an estimated 5 MB grants 10 MB, whatever the
            // current quota is.
            final long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When geolocation is off, every origin is denied at once without asking, and nothing
            // is retained.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // If both permissions are already granted, the origin is allowed without any dialog.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Website624666.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website624666.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Save details of request while asking for permission
            pendingCallback = callback;
            // Parked before any dialog or system request, because both the dialog listeners and
            // onRequestPermissionsResult read these fields.
            pendingOrigin = origin;

            // An explanation dialog appears first if the system suggests a rationale for either
            // permission. OK requests the permissions, while Cancel or dismissing the dialog
            // denies the origin.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Website624666.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website624666.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int buttonId) {
                        switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Website624666.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingCallback.invoke(pendingOrigin, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingCallback.invoke(pendingOrigin, false, false);
                    }
                };
                new AlertDialog.Builder(Website624666.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
            } else {
                // No rationale is needed, so the system request goes out directly and
                // onRequestPermissionsResult answers the parked callback.
                ActivityCompat.requestPermissions(Website624666.this, locationPermissions, 1);
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL that the override logic handled or launched, including non-web ones. It is
         * replayed when the page asks for about:blank.
         */
        String lastUrl = "";

        /**
         * Subresource failures do not match currentUrl and are ignored. A failed main page is
         * swapped for about:blank, and a dialog appears only while the activity is resumed and not
         * finishing, so none is shown over a screen that is not in the foreground.
         */
        private void handleLoadError(WebView view, String url) {
            // ignore errors that are not for the current URL
            if ((currentUrl != null) && (currentUrl.equals(url))) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website624666.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed URL, because onPageStarted
                                // does not record about:blank, so Retry reloads the page that
                                // failed.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself. Branch order matters: app
         * links come first, then tel, sms or smsto (only when openExternally is false), mailto,
         * geo, market and vnd.youtube, then external web handling, and finally the default branch.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            boolean result = false;
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website624666.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening fails, so a later about:blank replay runs the app
                // link again.
                lastUrl = uri.toString();
                result = true;
            } else if ("tel".equals(scheme)) {
                // A tel link is converted to a dial URI and opens the dialer through ACTION_DIAL.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                result = true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                result = true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                result = true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                result = true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                result = true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                result = true;
            } else if (openExternally) {
                Uri intentUri = null;
                String urlAsIntentUri = null;
                try {
                    // Links that UriUtils keeps in the view return false and are only remembered.
                    // All other links are converted and sent to a browser, and true is returned.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // Let the WebView load it
                        lastUrl = urlString;
                    } else {
                        intentUri = IntentFactory.toExternalUri(uri);
                        urlAsIntentUri = intentUri.toString();
                        result = true;

                        try {
                            IntentUtils.openInBrowser(view.getContext(), urlAsIntentUri);
                        } catch (ActivityNotFoundException ignored) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlAsIntentUri;
                    }
                } catch (Exception ignored) {
                    String error;
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        error = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri)));
                        lastUrl = urlString;
                    } else if (intentUri != null) {
                        error = getString(R.string.failed_to_open_url, UriUtils.getDisplayString(intentUri));
                        lastUrl = urlAsIntentUri;
                    } else {
                        error = getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri));
                        lastUrl = urlString;
                    }
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    result = true;
                }
            } else if (!"file:///android_asset/webkit/".equals(urlString)) {
                // Set result to true if loading "about:blank"
                result = "about:blank".equalsIgnoreCase(urlString);

                // A request for about:blank is blocked and lastUrl is replayed instead. For
                // example, if lastUrl is "tel:123", the call recurses and opens the dialer again,
                // while a web lastUrl is simply reloaded in the view.
                if (result) {
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean nonWebLastUrl = lastUri != null && ("mivorio".equals(lastUri.getScheme()) ||
                            "tel".equals(lastUri.getScheme()) ||
                            "mailto".equals(lastUri.getScheme()) ||
                            "geo".equals(lastUri.getScheme()) ||
                            "market".equals(lastUri.getScheme()) ||
                            "vnd.youtube".equals(lastUri.getScheme()) ||
                            "sms".equals(lastUri.getScheme()) ||
                            "smsto".equals(lastUri.getScheme()));
                    if (nonWebLastUrl) {
                        // lastUrl has a non-web scheme
                        handleUrlOverride(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                } else {
                    // An ordinary URL loads in the view and becomes the target for any later
                    // about:blank replay.
                    lastUrl = urlString;
                }
            }
            return result;
        }

        /**
         * Records the URI in lastUrl before trying the launch, so a later replay can find it.
         * Every exception is caught, and a toast is shown only when errorMsg is non-zero.
         */
        private boolean launchIntent(String action, Uri uri, int errorMsg) {
            boolean result;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                result = false;
                if (errorMsg != 0) {
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        /**
         * Works like launchIntent, but builds the intent through IntentUtils from the URI and a
         * name, and always shows the generic toast on failure.
         */
        private boolean launchUriIntent(Uri uri, String name) {
            boolean result;
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentUtils.createIntent(uri, name);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                result = false;
            }
            return result;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Turns off the loading state that onPageStarted set and collapses the indicator when
            // the menu exists.
            loading = false;
            if (refreshItem != null) {
                refreshItem.collapseActionView();
            }

            // Writes the page's cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // Clear history if it's just an about:blank
            if (url.equals("about:blank")) {
                // Removes the blank error page from history so the back key does not land on it.
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that currentUrl keeps the page that failed, for use by
            // refresh and retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshIcon();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback that passes the failing URL as a string; the overload below passes a
            // request object instead.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both error callbacks end up in handleLoadError with the failing URL as a string.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies the view is unusable, so it is destroyed and nulled out. The
            // null checks in lifecycle, key and menu handlers then skip it. Returning true reports
            // the crash as handled, so the app process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer callback; it goes through the same scheme routing as the string overload
            // below.
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // A null or empty URL is swallowed: nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                result = true;
            } else {
                result = handleUrlOverride(view, Uri.parse(url));
            }
            return result;
        }
    }
}
