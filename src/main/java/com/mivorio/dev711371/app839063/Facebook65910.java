/*
 * Hosts one WebView screen. onCreate configures the view for JavaScript, DOM storage, cookies and
 * zoom, then loads one of three things: a bundled asset page named by an intent extra, the saved
 * WebView state, or a URL from string resources. PageViewClient records the last loaded URL, which
 * the refresh menu item and the connection-error dialog reuse. It also routes app links and tel,
 * sms, mailto, geo, market and vnd.youtube links to other activities through intents. ChromeClient
 * answers geolocation prompts by holding the callback and origin in fields until
 * onRequestPermissionsResult or a rationale dialog resolves them. Pause and resume are forwarded
 * to the WebView by reflection, and they also stop and start cookie syncing.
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
import android.support.v4.content.ContextCompat;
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
import java.lang.reflect.Method;

public class Facebook65910 extends MivorioActivity {

    /**
     * Requested together under request code 1; onRequestPermissionsResult reports a grant only
     * when every entry in this array was granted.
     */
    private static String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Static, so one instance is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static final ParentChecker helper = new ParentChecker();

    /**
     * Holds -1 until onCreate replaces it with the value from ActivityHelper.getId.
     */
    int activityId = -1;
    private int pendingRequestCode = -1;
    /**
     * When true, handleUrl skips the sms/smsto branch and opens in a browser any URL that
     * UriUtils.shouldLoadInWebView rejects; when false, such URLs reach the later checks and load
     * in the WebView.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu created in the middle of a load can
     * start in the refreshing state.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
     * while false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    MenuItem refreshItem;
    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Set only while a location permission request or rationale dialog is pending;
     * onRequestPermissionsResult needs both fields non-null before it consumes a result.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    WebView webView;
    /**
     * Last URL that started loading, other than about:blank; refresh and the Retry button reload
     * it, and showConnectionError compares failing URLs against it.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is shown only while it is
     * true.
     */
    private boolean resumed;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // activityId is resolved only once, while it still holds the -1 sentinel.
        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }

        setToolbarTitle(R.string.Facebook65910_activity_title);

        // Creates the CookieSyncManager instance that onPause, onResume and onPageFinished later
        // fetch with getInstance.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLightTouchEnabled(true);
        settings.setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        settings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        settings.setDomStorageEnabled(true);
        // The mixed-content mode and third-party cookie calls exist only from API 21, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        settings.setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom stays available through the built-in
        // controls.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(zoomEnabled);
        settings.setLoadWithOverviewMode(zoomEnabled);
        settings.setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // A download is handed to any activity that accepts the URL with its MIME type; if
                // none exists, the URL is opened in a browser instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException anf) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }

        // A missing extra (getStringExtra returns null) or an empty one falls back to the saved
        // WebView state when the activity is being recreated, and otherwise to the URL in string
        // resources.
        if (navigationPage == null || navigationPage.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else{
                webView.loadUrl(this.getString(R.string.Facebook65910_webview_content));
            }
        } else {
            String url = "file:///android_asset/Facebook65910" + navigationPage;
            webView.loadUrl(url);
        }

        // Loads a content ad into the layout's ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Facebook65910_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared helper with the key
        // "material".
        return helper.isReachable(this, "material");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can expand and collapse the refresh action; it stays null
        // until the menu exists.
        refreshItem = menu.findItem(R.id.refresh);

        // A page may already be loading when the menu is created, so the refreshing state is
        // applied here as well.
        if (loading) {
            showRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.refresh) {
            if (webView != null) {
                // lastUrl is preferred because after a connection error the WebView shows
                // about:blank, and reload would only reload that blank page.
                if (lastUrl != null) {
                    webView.loadUrl(lastUrl);
                } else {
                    webView.reload();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Expands the refresh item's action view as a loading indicator and does nothing before the
     * menu has been created.
     */
    protected final void showRefreshing() {
        if (this.refreshItem != null) {
            this.refreshItem.expandActionView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            // Stored in the same bundle that onCreate passes to restoreState when no navigation
            // page is given.
            webView.saveState(outState);
        }
    }

    // Calls a no-argument WebView method by name, ignoring it if unavailable.
    private void callWebViewMethod(String neededMethodName) {
        if (webView != null) {
            try {
                // getMethod finds only public no-argument methods; any lookup or invocation
                // failure is swallowed so the lifecycle call carries on.
                Method method = WebView.class.getMethod(neededMethodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException ex1) {
            } catch (IllegalAccessException ex2) {
            } catch (InvocationTargetException ex3) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        // Cookie syncing pauses with the activity and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy(); 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and only leaves the activity when there is none,
        // or when onRenderProcessGone has left webView null.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results that arrive with no geolocation prompt
        // pending, go to the superclass.
        if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Granted only when every requested permission was granted.
        boolean granted = false;
        // An empty result array, as when the request was interrupted, counts as denied; for
        // example, results of [GRANTED, DENIED] stop at the second entry with granted false.
        if (grantResults.length > 0) {
            granted = true;
            for (int granted_res : grantResults) {
                if (granted_res != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        // The third argument is the retain flag; false means the WebView does not remember the
        // decision for this origin.
        pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
        // Clearing both fields makes a later result with code 1 and no new prompt go to the
        // superclass.
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    /**
     * Tracks navigation for the activity. It sets loading and lastUrl, shows the error dialog when
     * the current page fails, and decides per URL whether the WebView loads it or an intent
     * handles it.
     */
    final class PageViewClient extends WebViewClient {

        /**
         * Last URL that handleUrl acted on, including ones handed to other apps; when the WebView
         * is asked to load about:blank, handleUrl re-dispatches or reloads this URL.
         */
        String currentUrl = "";

        PageViewClient() {
        }

        @Override 
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Acts only when the failing URL equals lastUrl, so errors for any other URL are ignored.
         * It blanks the page, then shows the dialog only if the activity is resumed and not
         * finishing.
         */
        private void showConnectionError(final WebView webView, String url) {
            if (lastUrl != null && lastUrl.equals(url)) {
                webView.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Facebook65910.this);
            		
    				builder.setTitle("No Internet connection");
    				builder.setMessage("Please check your connection and try again.");
    				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
    				    @Override
    				    public void onClick(DialogInterface dialog, int id) {
                            // Retry reads lastUrl when it is clicked, not when the dialog was
                            // built.
                            if (lastUrl != null) {
                                webView.loadUrl(lastUrl);
                            }
    				    }
    				});
    				
    				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				    @Override
    				    public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
    				    }
    				});
    				
    				final AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // about:blank is skipped so that, after showConnectionError blanks the page, lastUrl
            // still names the page that failed.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            showRefreshing();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            loading = false;
            if (refreshItem != null) {
                refreshItem.collapseActionView();
            }

            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            // When the blank error page finishes, the WebView's back history is cleared, so Back
            // then leaves the activity instead of walking through earlier pages.
            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads funnel into showConnectionError with the failing URL.
            showConnectionError(webView, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView webView, WebResourceRequest request, WebResourceError error) {

            int code = error.getErrorCode();
            showConnectionError(webView, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer process is gone; destroy the WebView so it is not used again.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning true reports the renderer loss as handled, so the system does not end the
            // app's process.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL is consumed without loading anything.
            if (url == null || url.equals("")) {
                currentUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {

            // This overload passes the request's Uri straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the WebView must not load the URL itself. The checks run in order: app
         * links, tel, sms/smsto (only when externalHandling is false), mailto, geo, market,
         * vnd.youtube, then the external-handling branch, and finally the asset and about:blank
         * cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                // If the app link cannot be opened, a toast names the link, but it is still
                // consumed.
                if (!IntentUtils.openAppLink(Facebook65910.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(), 
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), 
                            Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI before it reaches
                // IntentFactory.prepareUri; ACTION_DIAL opens the dialer without placing a call.
                Uri telUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);

                launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;
            }

            // SMS links build their intent through IntentUtils.createIntent, not a plain action
            // and URI.
            if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))){
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                launchIntentForUri(smsUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                Uri mailtoUri = IntentFactory.prepareUri(uri, 5418);
                
                launchIntent(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                
                launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
               return true;
            }

            if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
               return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                Uri ytUri = IntentFactory.prepareUri(uri, 5383);
                
                launchIntent(Intent.ACTION_VIEW, ytUri, R.string.no_app_found_to_open_url);
               return true;
            }

            // Here the WebView loads only URLs that UriUtils.shouldLoadInWebView accepts; every
            // other URL is converted with IntentFactory.toExternalUri and opened in a browser.
            if (externalHandling) {
                String externalUrl = null;

                Uri externalUri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        currentUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    
                    try {
						IntentUtils.openInBrowser(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException anf) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
                    
                    currentUrl = externalUrl;
                    return true;
				} catch (Exception e) {
				}
            
                // Reached only when something in the try block threw. The toast depends on how far
                // it got: a non-null externalUri means the conversion succeeded and only opening
                // failed.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(
                            getApplicationContext(), 
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), 
                            Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(
                            getApplicationContext(), 
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), 
                            Toast.LENGTH_SHORT).show();
                    currentUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(
                            getApplicationContext(), 
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), 
                            Toast.LENGTH_SHORT).show();
                }

                currentUrl = url;
            	return true;
            }
            
            // This asset URL is left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Rather than show a blank page, the URL recorded in currentUrl is inspected. If
                // its scheme is one the checks above hand to intents, for example "mailto:x",
                // handleUrl runs again for it; otherwise the WebView loads it.
                boolean handled = false;
                
                uri = Uri.parse(currentUrl);
                if (uri != null) {
                    scheme = uri.getScheme();
                    
                    handled = "mivorio".equals(scheme)
                        || "tel".equals(scheme) 
                        || "mailto".equals(scheme) 
                        || "geo".equals(scheme)
                        || "market".equals(scheme)
                        || "vnd.youtube".equals(scheme)
                        || "sms".equals(scheme)
                        || "smsto".equals(scheme);
                }

                if (handled) {
                    handleUrl(view, uri);
                } else {
                    view.loadUrl(currentUrl);
                }
                
                return true;
            }

            // An ordinary URL is recorded and left for the WebView to load.
            currentUrl = url;
            return false;
        }
        
        /**
         * Records currentUrl before the attempt, so a later about:blank can repeat it. Any
         * exception from building or starting the intent shows a toast and returns false.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            currentUrl = uri.toString();
            
            try
            {
            	Intent sendIntent = IntentUtils.createIntent(uri, scheme);
            	startActivity(sendIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(
                        getApplicationContext(), 
                        R.string.no_app_found_to_open_url, 
                        Toast.LENGTH_SHORT).show();
                
                return false;
            }
        }

        /**
         * Starts a plain intent for the action and URI, recording currentUrl first. On any
         * exception, a toast is shown only when a message resource id is given, meaning it is
         * non-zero.
         */
        private boolean launchIntent(String intentAction, Uri uri, int toastMessageIfNotAvailable) {
            currentUrl = uri.toString();
            
            try
            {
	            Intent sendIntent = new Intent(intentAction, uri);
	            startActivity(sendIntent);
	            return true;
            } catch (Exception e) {
                if (toastMessageIfNotAvailable != 0) {
                	Toast.makeText(
                		getApplicationContext(), 
                		toastMessageIfNotAvailable, 
                		Toast.LENGTH_SHORT).show();
                }
                
                return false;
            }
        }
    }

    /**
     * Handles WebView browser-chrome requests: it grows database quotas and runs the geolocation
     * permission flow that onRequestPermissionsResult completes.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5 MB, for example, yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Denied without retaining, so the prompt can come back for the same origin.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // When both location permissions are already granted, the origin is allowed at once
            // and no request is made.
            if (ContextCompat.checkSelfPermission(Facebook65910.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(Facebook65910.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored so that onRequestPermissionsResult or the dialog listeners below can answer
            // this prompt later.
            pendingLocationCallback = callback;
            pendingLocationOrigin = origin;
            // If neither permission needs a rationale, the system request runs at once; otherwise
            // an explanatory dialog comes first. Its OK button makes the request, and Cancel or
            // dismissing the dialog denies the origin.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Facebook65910.this, Manifest.permission.ACCESS_FINE_LOCATION)
               && !ActivityCompat.shouldShowRequestPermissionRationale(Facebook65910.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(Facebook65910.this, LOCATION_PERMISSIONS, 1);
            } else {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                // Cancel denies the pending origin directly, with no permission
                                // request.
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // OK issues the same request as the direct path, and its result
                                // arrives in onRequestPermissionsResult with code 1.
                                ActivityCompat.requestPermissions(Facebook65910.this, LOCATION_PERMISSIONS, 1);
                                break;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog, for example with Back, counts as a denial.
                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                    }
                };

                new AlertDialog.Builder(Facebook65910.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, buttonListener)
                    .setNegativeButton(android.R.string.cancel, buttonListener)
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show();
            } 
        }
    }
}
