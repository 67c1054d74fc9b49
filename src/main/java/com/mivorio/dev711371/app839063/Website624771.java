/*
 * Shows web content in a WebView screen and decides, link by link, what stays in the view and what
 * goes to other apps. onCreate configures the WebView, then loads an asset page named by an intent
 * extra, the saved state, or the configured content URL. PageViewClient routes each navigation by
 * scheme and reports page start and finish, which toggle the loading flag and the refresh item's
 * action view. ChromeClient answers geolocation prompts by parking the callback and origin in
 * fields that a dialog or onRequestPermissionsResult later completes. The lifecycle methods keep
 * WebView pause and resume, cookie sync and the resumed flag in step.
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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website624771 extends MivorioActivity {

	/**
	 * Answers page script requests for more storage and for location. The location answer depends
	 * on geolocationEnabled and on the runtime permissions.
	 */
	private class ChromeClient extends WebChromeClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, for example 5 MB estimated gives a 10 MB quota,
			// whatever currentQuota and totalQuota are.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation off, every origin is refused at once without asking the user. The
			// final false in invoke means the decision is not retained.
			if (geolocationEnabled)
			{
				boolean fineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Website624771.this,
						Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED;

				boolean coarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Website624771.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED;

				// Both permissions must already be held to allow at once. Holding only one still
				// goes through the request path below.
				if (fineLocation && coarseLocation)
					callback.invoke(origin, true, false);
				else
				{
					// Kept in fields because the answer comes later, from the dialog or from
					// onRequestPermissionsResult. A second prompt before then overwrites the
					// pending pair.
					geoCallback = callback;
					geoOrigin = origin;

					// Ask directly unless the system suggests explaining the request first
					boolean askForPermission = true;
					// Starts true and is ANDed, so a rationale hint for either permission switches
					// to the explaining dialog instead of a direct request.
					askForPermission = askForPermission && !ActivityCompat.shouldShowRequestPermissionRationale(Website624771.this,
							Manifest.permission.ACCESS_FINE_LOCATION);
					askForPermission = askForPermission && !ActivityCompat.shouldShowRequestPermissionRationale(Website624771.this,
							Manifest.permission.ACCESS_COARSE_LOCATION);
					if (askForPermission)
						ActivityCompat.requestPermissions(Website624771.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
					else
					{
						String message = getString(R.string.location_permission_request);
						// One listener serves both buttons. OK starts the system permission
						// request, and Cancel denies the pending origin.
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website624771.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_NEUTRAL:
										break;
								}
							}
						};

						// Dismissing without a button, such as with Back, also denies, so the page
						// gets an answer.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						AlertDialog.Builder dialog = new AlertDialog.Builder(Website624771.this);
						dialog.setMessage(message);
						dialog.setPositiveButton(android.R.string.ok, onClickListener);
						dialog.setNegativeButton(android.R.string.cancel, onClickListener);
						dialog.setOnCancelListener(onCancelListener);
						dialog.create().show();
					}
				}
			}
			else
				callback.invoke(origin, false, false);
		}
	}

	/**
	 * Routes every navigation the WebView offers and tracks page load state. currentUrl holds the
	 * last routed target so a later about:blank load can replay it.
	 */
	final private class PageViewClient extends WebViewClient {
		String currentUrl = "";

        /**
         * Sets currentUrl before trying, so it names the target even when the launch fails. Any
         * exception, including no matching app, becomes a toast and false.
         */
        private boolean launchIntent(Uri uri, String scheme)
        {
            currentUrl = uri.toString();
            try
            {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception ex)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

		public void onLoadResource(WebView view, String url)
		{
		}

		/**
		 * Acts only when the failing URL equals lastUrl, the page last started, so errors on other
		 * URLs are ignored. The dialog opens only while the activity is resumed and not finishing.
		 */
		private void showConnectionError(final WebView view, final String url)
		{
			// Show a connection error dialog
			if (lastUrl != null && lastUrl.equals(url))
			{
				// onPageStarted skips about:blank, so lastUrl still names the failed page for
				// Retry and for the refresh item.
				view.loadUrl("about:blank");
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Website624771.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");
					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// Reads lastUrl at click time, which is still the failed URL unless
							// another page has started since.
							if (lastUrl != null)
								view.loadUrl(lastUrl);
						}
					});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int code = error.getErrorCode();
			String url = request.getUrl().toString();

			// Both error overloads end here: this one with the request URL, the older one with
			// failingUrl.
			showConnectionError(view, url);
		}

		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showConnectionError(view, failingUrl);
		}

		/**
		 * Returning true tells the system the crash was handled, so the app keeps running. webView
		 * is destroyed and nulled; onKeyDown, refresh, callWebViewMethod and onSaveInstanceState
		 * then skip it through their null checks.
		 */
		@TargetApi(Build.VERSION_CODES.O)
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		/**
		 * Same pattern as launchIntent but with a plain action intent. An errorId of 0 suppresses
		 * the toast.
		 */
		private boolean launchActionIntent(String action, Uri uri, int errorId)
		{
			currentUrl = uri.toString();
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception ex)
			{
				if (errorId != 0)
					Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		/**
		 * Both overloads end in routeUrl. True means the WebView must not load the URL itself;
		 * false lets it load.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri uri = request.getUrl();
			return routeUrl(view, uri);
		}

		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed so nothing loads, and currentUrl takes that value.
			if (url == null || url.equals(""))
			{
				currentUrl = url;
				return true;
			}
            else
            {
				Uri uri = Uri.parse(url);
				return routeUrl(view, uri);
            }
		}

		/**
		 * Tests run in order and the first match wins: app links, tel, sms/smsto, mailto, geo,
		 * market, vnd.youtube, the externalLinks branch, the asset folder, about:blank, then plain
		 * loading. The sms branch applies only with externalLinks off; with it on, an sms URL
		 * falls to the externalLinks branch.
		 */
		private boolean routeUrl(WebView view, Uri uri)
		{
			final String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri))
            {
                if (!IntentUtils.openAppLink(Website624771.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();

                currentUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
				// The tel URI is first turned into a dial URI. ACTION_DIAL opens the dialer with
				// the number without placing the call.
				Uri actionUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                // The launch result is ignored: the link is consumed whether or not an app opened.
                launchActionIntent(Intent.ACTION_DIAL, actionUri, R.string.dialer_not_available);
                return true;
            }
            else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                Uri actionUri = IntentFactory.prepareUri(uri, 5432);
                launchIntent(actionUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                Uri actionUri = IntentFactory.prepareUri(uri, 5418);
                launchActionIntent(Intent.ACTION_VIEW, actionUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
				Uri actionUri = IntentFactory.prepareUri(uri, 5418);
				launchActionIntent(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
            else if ("market".equals(scheme))
            {
                Uri actionUri = IntentFactory.prepareUri(uri, 5432);
                launchActionIntent(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                Uri actionUri = IntentFactory.prepareUri(uri, 5383);
                launchActionIntent(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalLinks)
            {
            	// Declared outside the try so the catch can tell how far it got. A non-null
            	// actionUri means conversion worked and opening failed.
            	Uri actionUri = null;
            	String actionUrl = null;
                try
                {
                    // Even in external mode, URIs that UriUtils accepts for the WebView load in
                    // place.
                    if (UriUtils.shouldLoadInWebView(uri))
                    {
                        currentUrl = url;
                        return false;
                    }

                    actionUri = IntentFactory.toExternalUri(uri);
                    actionUrl = actionUri.toString();

                    // Open the converted link outside the WebView
                    try
                    {
                        // A missing browser is caught here with its own toast; any other exception
                        // falls to the outer catch.
                        IntentUtils.openInBrowser(view.getContext(), actionUrl);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = actionUrl;
                    return true;
                }
                catch (Exception ex)
                {
                    // The toast shows the most useful address: the original formatted for display,
                    // the converted URI, or the original as is.
                    if (UriUtils.shouldLoadInWebView(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else if (actionUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(actionUri)), Toast.LENGTH_SHORT).show();
                        currentUrl = actionUrl;
                        return true;
                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();

                    currentUrl = url;
                    return true;
                }
            }
            else if ("file:///android_asset/webkit/".equals(url))
            {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url))
            {
                // Replays currentUrl. Schemes that routeUrl would hand to an app go through
                // routeUrl again, and anything else loads in the view. For example, after a mailto
                // link sets currentUrl, a jump to about:blank reopens the mail intent.
                Uri currentUri = Uri.parse(currentUrl);
                boolean reprocess = false;
                if (currentUri != null)
                {
                    final String currentScheme = currentUri.getScheme();
                    reprocess |= "mivorio".equals(currentScheme);
                    reprocess |= "tel".equals(currentScheme);
                    reprocess |= "mailto".equals(currentScheme);
                    reprocess |= "geo".equals(currentScheme);
                    reprocess |= "market".equals(currentScheme);
                    reprocess |= "vnd.youtube".equals(currentScheme);
                    reprocess |= "sms".equals(currentScheme);
                    reprocess |= "smsto".equals(currentScheme);
                }
                // The recursion cannot return here, since currentUri has one of the schemes above
                // and so is not about:blank.
                if (reprocess)
                    routeUrl(view, currentUri);
                else
                    view.loadUrl(currentUrl);

                return true;
            }
            else
            {
                // Ordinary links are recorded and left to the WebView.
                currentUrl = url;
                return false;
            }
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * about:blank is not stored, so refresh and Retry aim at the real page. The loading flag
		 * lets onCreateOptionsMenu restart the animation if the menu is built mid-load.
		 */
		public void onPageStarted(WebView view, String url, Bitmap icon)
		{
			if (!url.equals("about:blank"))
				lastUrl = url;
			
			// Start the refresh animation
			loading = true;
			startRefreshAnimation();
	    }
		

		/**
		 * Collapsing the refresh action view ends the animation that startRefreshAnimation began.
		 */
		public void onPageFinished(WebView view, String url)
		{
			// Stop the refresh animation
			loading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}

			// Needs the CookieSyncManager instance that onCreate creates before the first load.
			CookieSyncManager.getInstance().sync();

            // Clearing history after a blank page means canGoBack is false, so Back leaves the
            // screen instead of stepping through it.
            if (url.equals("about:blank"))
            {
                view.clearHistory();
            }
		}
	}

    private boolean loading = false;
    /**
     * Read in onCreate to switch on WebView geolocation, and by ChromeClient to decide prompts.
     */
    private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
    private WebView webView;
	int activityId = -1;
    /**
     * True between onResume and onPause; the connection error dialog opens only while true.
     */
    private boolean resumed;
    /**
     * Last non-blank page started; drives refresh and the error Retry.
     */
    private String lastUrl;
    private MenuItem refreshItem;
    private int requestCode = -1;
	/**
	 * In routeUrl, decides whether ordinary web links leave the app and whether sms links take
	 * their own branch.
	 */
	private boolean externalLinks = false;
	private final static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Request code sent with locationPermissions and matched in onRequestPermissionsResult.
	 */
	private final static int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Pending geolocation answer, set by ChromeClient and cleared once answered in
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

    public Website624771() {
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A null view, a missing method or a failed call all end silently.
     */
    private void callWebViewMethod(String name) {
        if (webView == null) {
            return;
        }

        Method method = null;
        try {
            method = WebView.class.getMethod(name);
        } catch (NoSuchMethodException e) {
            // Ignore and do nothing if the method does not exist.
            return;
        }
        try {
            method.invoke(webView);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

	/**
	 * refreshItem is null until the options menu is built, so early calls do nothing and
	 * onCreateOptionsMenu catches up.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			refreshItem.expandActionView();
		}
	}
	
    public final String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website624771_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

            // -1 means the index has not been looked up yet.
            if (activityId == -1)
                activityId = ActivityHelper.getId(this);

            setToolbarTitle(R.string.Website624771_activity_title);
				
            // Creates the CookieSyncManager instance that onPageFinished, onPause and onResume
            // fetch with getInstance.
            CookieSyncManager.createInstance(this);
			
			// Set up the webview
			webView = findViewById(R.id.webView1);

			webView.setWebChromeClient(new ChromeClient());
            // WebView geolocation is switched on only when the flag is set; otherwise ChromeClient
            // refuses prompts itself.
            if (geolocationEnabled)
            	webView.getSettings().setGeolocationEnabled(true);

			webView.setWebViewClient(new PageViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLightTouchEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
			webView.getSettings().setDomStorageEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// Mixed content mode and third-party cookies are set only from Lollipop on.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}
			// zoomEnabled drives all five zoom and viewport settings together. The on-screen zoom
			// buttons stay hidden while pinch zoom works.
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(zoomEnabled);
			webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			webView.getSettings().setUseWideViewPort(zoomEnabled);

			// Offers the download to an app by URL and MIME type; if none handles it, the URL goes
			// to the browser.
			webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), mimetype);
					try
					{
						startActivity(i);
					}
					catch (ActivityNotFoundException ex) {
						IntentUtils.openInBrowser(webView.getContext(), url);
					}
				}
			});

            String navigationPage = "";
            Intent intent = getIntent();
            if (intent != null)
                navigationPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");

            if (navigationPage != null && !navigationPage.equals(""))
			{
				String baseUrl = "file:///android_asset/Website624771";
				webView.loadUrl(baseUrl + navigationPage);
			}
			else
			{
                // Restore the webview if required
                if (savedInstanceState != null)
                    webView.restoreState(savedInstanceState);
                else
                    webView.loadUrl(getString(R.string.Website624771_webview_content));
			}

            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept for the page callbacks; if a page is already loading when the menu is built, the
		// animation starts now.
		refreshItem = menu.findItem(R.id.refresh);

		if (loading)
			startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * After the base class handles the delayed load, the content ad is loaded into the same layout
     * that onCreate used.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the screen only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
				{
					// Loads lastUrl rather than reloading, so after an error blanked the view the
					// failed page is requested again. reload is used only when no page has
					// started.
					if (lastUrl != null)
						webView.loadUrl(lastUrl);
					else
						webView.reload();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        // Pauses the WebView and cookie sync. resumed turns false, which stops the error dialog
        // from opening.
        callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a location result with a pending callback is handled here; anything else goes to
		// super.
		if (requestCode == REQUEST_LOCATION_PERMISSION && geoCallback != null && geoOrigin != null) {
			boolean allGranted = false;
			// An empty result array, as from an interrupted request, counts as denied.
			if (grantResults.length > 0)
			{
				allGranted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}

			if (allGranted)
				geoCallback.invoke(geoOrigin, true, false);
			else
				geoCallback.invoke(geoOrigin, false, false);

			// Cleared so the same prompt is never answered twice.
			geoCallback = null;
			geoOrigin = null;
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
    public void onResume()
    {
        super.onResume();

        // Mirrors onPause: resumes the WebView and cookie sync and allows the error dialog again.
        callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the bundle that onCreate restores when no navigation
        // page is given.
        if (webView != null)
            webView.saveState(outState);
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		// This layout must contain webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}

}
